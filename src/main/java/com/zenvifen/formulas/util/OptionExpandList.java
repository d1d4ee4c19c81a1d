/*
 * Holds two public boxed Boolean flags, both false from the no-argument constructor, or as passed,
 * nulls included.
 */
package com.zenvifen.formulas.util;

public class OptionExpandList {
    public Boolean isIconGroup, isIconChild;

    public OptionExpandList(Boolean isIconGroup, Boolean isIconChild) {
        this.isIconGroup = isIconGroup;
        this.isIconChild = isIconChild;
    }

    public OptionExpandList() {
        isIconChild = isIconGroup = false;
    }
}
