/*
 * An empty class with no fields; an instance carries only its type.
 */
package cn.com.elnetor.app.mftg.funbase;

public class EditPointEvent {
}
