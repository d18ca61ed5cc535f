/*
 * Deprecated checked exception that passes only a message to Exception.
 */
package com.it.helthee.badge;

@SuppressWarnings("serial")
@Deprecated
public class ShortcutBadgeException extends Exception
{
    public ShortcutBadgeException(String message)
    {
        super(message);
    }
}
