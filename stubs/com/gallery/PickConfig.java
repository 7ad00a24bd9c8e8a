// Stand-in for the maker's gallery-picker library (com.gallery): its pick modes.
package com.gallery;

public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
}
