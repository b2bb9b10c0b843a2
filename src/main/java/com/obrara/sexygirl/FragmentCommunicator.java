/*
 * Back action a host activity exposes; CategoryActivity implements it to hide its image overlay.
 */
package com.obrara.sexygirl;

public interface FragmentCommunicator {
    public void backButton();
}
