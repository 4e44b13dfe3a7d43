package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event without data.
 */
public class DisappearFragment {
}
