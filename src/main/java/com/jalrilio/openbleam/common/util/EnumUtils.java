package com.jalrilio.openbleam.common.util;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.Set;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constants whose ordinal is a set bit of the vector: bit 0 is the first constant. Bits
     * past the last constant are ignored.
     */
    public static <E extends Enum<E>> Set<E> processBitVector(Class<E> enumClass, BigInteger bitVector) {
        EnumSet<E> result = EnumSet.noneOf(enumClass);
        for (E constant : enumClass.getEnumConstants()) {
            if (bitVector.testBit(constant.ordinal())) {
                result.add(constant);
            }
        }
        return result;
    }
}
