package cn.com.elnetor.app.mftg.catchone.funbase;

/**
 * EventBus event: the player chose to continue on the pursuit order dialog.
 */
public class ClickPursuitOrderContinueBean {
}
