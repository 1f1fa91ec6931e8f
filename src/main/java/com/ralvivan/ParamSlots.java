/*
 * Stores up to ten int parameters by slot id, with a bitmask recording which slots have been set,
 * so a stored zero differs from an absent value. Bit n of presentFlags marks slot n, and each
 * typed getter tests one bit and falls back to a default.
 */
package com.ralvivan;

import java.util.Arrays;

final class ParamSlots
{
    static final int ID_1 = 1;
    static final int ID_2 = 2;

    static final int ID_4 = 4;

    static final int ID_5 = 5;

    static final int ID_6 = 6;

    static final int ID_7 = 7;

    static final int UNSET_VALUE = 0xFFFF;

    static final int SLOT_COUNT = 10;

    private int presentFlags;
    private final int[] values = new int[SLOT_COUNT];

    void clear()
    {
        presentFlags = 0;
        Arrays.fill(values, 0);
    }

    int getSlot1()
    {
        // Mask 0x2 is bit 1, that is slot 1; an unset slot gives -1.
        return (presentFlags & (0x2)) != 0 ? values[ID_1] : -1;
    }

    int getSlot5OrDefault(final int someInt)
    {
        return (presentFlags & (0x20)) != 0 ? values[ID_5] : someInt;
    }

    int count()
    {
        return Integer.bitCount(presentFlags);
    }

    boolean isSet(final int remoteSlotId)
    {
        return ((0x1 << remoteSlotId) & presentFlags) != 0;
    }

    int getSlot4OrDefault(final int defaultValue)
    {
        return (presentFlags & (0x10)) != 0 ? values[ID_4] : defaultValue;
    }

    int getSlot7OrUnset()
    {
        return (presentFlags & (0x80)) != 0 ? values[ID_7] : UNSET_VALUE;
    }

    int getSlot6OrDefault(final int someInt)
    {
        return (presentFlags & (0x40)) != 0 ? values[ID_6] : someInt;
    }

    ParamSlots setSlot(final int slotId, final int value)
    {
        // Ids outside 0 to 9 leave flags and values unchanged, but the instance is still returned
        // for chaining.
        if (0 <= slotId && slotId < values.length)
        {
            presentFlags |= (0x1 << slotId);
            values[slotId] = value;
        }
        return this;
    }

    int getSlot(final int slotId)
    {
        // Does not test the flag, so an unset slot returns 0.
        return values[slotId];
    }

    boolean getSlot2AsBoolean(final boolean defaultValue)
    {
        final int value = (presentFlags & (0x4)) != 0 ? values[ID_2] : (defaultValue ? 1 : 0);
        // Only a stored 1 counts as true; 2 or -1 give false.
        return (value == 1);
    }

    void copyFrom(ParamSlots source)
    {
        // Only slots set in the source are copied, so slots set here but not there keep their
        // values.
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            if (source.isSet(i))
            {
                setSlot(i, source.getSlot(i));
            }
        }
    }

}
