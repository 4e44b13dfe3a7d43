// Stand-in for EasyAR's CallbackScheduler.
package cn.easyar;

public class CallbackScheduler {
}
