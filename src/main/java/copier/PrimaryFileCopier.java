package copier;

/** Copies to the device's primary (internal) storage. */
public class PrimaryFileCopier implements FileCopier {
}
