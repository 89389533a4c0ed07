package app.ui.state;

import db.EnumHelper;
import db.EnumRegistry;

public enum LockType {

    PIN, CALCULATOR, PATTERN, NONE;

    /**
     * Covers all constants, including NONE, in declaration order.
     */
    private static final EnumRegistry lockTypes = EnumHelper.of(LockType.values());

}
