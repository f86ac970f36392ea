/*
 * Callback for opening an item chosen by its integer position.
 */
package com.WeltaRel.HappyMonday;

public interface ContentOpener {
    void openContent(int index);
}
