package t9;

/** Hears how a share ended. */
public interface FunctionAction {
    void onComplete();

    void onError(String msg);
}
