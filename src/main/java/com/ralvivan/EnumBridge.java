/*
 * Adapts DefaultConstant to ConstantProvider, looking constants up by the kind's enum name and
 * delegating reset and values unchanged.
 */
package com.ralvivan;

public final class EnumBridge extends ConstantProvider {

    @Override
    public Constant valueOf(ConstantTypes.Kind type) {
        return DefaultConstant.valueOf(type.name());
    }

    @Override
    public void reset() {
        DefaultConstant.reset();
    }

    @Override
    public Constant[] values() {
        return DefaultConstant.values();
    }
}
