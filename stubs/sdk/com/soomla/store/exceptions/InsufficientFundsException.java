// Replacement for the Soomla store's InsufficientFundsException (Soomla is not served).
package com.soomla.store.exceptions;

public class InsufficientFundsException extends Exception
{
    public InsufficientFundsException(String itemId)
    {
        super("You tried to buy with itemId: " + itemId + " but you don't have enough funds to buy it.");
    }
}
