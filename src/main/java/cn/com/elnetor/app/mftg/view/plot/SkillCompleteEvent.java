package cn.com.elnetor.app.mftg.view.plot;

/**
 * Posted when the skill badge animation has been closed.
 */
public class SkillCompleteEvent {
}
