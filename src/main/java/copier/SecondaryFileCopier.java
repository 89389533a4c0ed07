package copier;

/** Copies to secondary (removable) storage. */
public class SecondaryFileCopier implements FileCopier {
}
