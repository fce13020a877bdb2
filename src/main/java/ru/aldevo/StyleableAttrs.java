package ru.aldevo;

import ru.aldevo.aldevo.R;

/**
 * Styleable attribute arrays read by classes that obtain them by name.
 */
public final class StyleableAttrs {
    /** The five dimension attributes of AvatarImageBehavior; index 0 is the smallest avatar size. */
    public static final int[] AvatarImageBehavior = R.styleable.AvatarImageBehavior;

    private StyleableAttrs() {
    }
}
