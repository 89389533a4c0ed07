package copier;

/** A way of copying files to one kind of storage; UnhideTask holds one per kind. */
public interface FileCopier {
}
