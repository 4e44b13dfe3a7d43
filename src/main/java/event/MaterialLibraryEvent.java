package event;

/**
 * EventBus event: the material libraries changed (added, renamed or deleted).
 */
public class MaterialLibraryEvent {
}
