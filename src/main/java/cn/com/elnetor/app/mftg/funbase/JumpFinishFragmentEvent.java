/*
 * Empty event object; it carries no data, only its type.
 */
package cn.com.elnetor.app.mftg.funbase;

public class JumpFinishFragmentEvent {

    public JumpFinishFragmentEvent() {
        super();
    }

}
