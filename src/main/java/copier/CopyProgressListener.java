package copier;

/** The share of a file copied so far, 0 to 1. */
public interface CopyProgressListener {
    void onProgress(double progress);
}
