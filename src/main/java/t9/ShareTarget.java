package t9;

/** Where a share goes: MORE is the system's chooser. */
public enum ShareTarget {
    MORE
}
