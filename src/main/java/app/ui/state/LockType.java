/*
 * Enumerates four lock kinds, with NONE as a constant alongside PIN, CALCULATOR and PATTERN.
 */
package app.ui.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LockType {

    PIN, CALCULATOR, PATTERN, NONE;

    private static final EnumEntries<LockType> lockTypes = EnumEntriesKt.enumEntries(LockType.values());

}
