/*
 * Callback contract that receives two strings in one call, first then second.
 */
package ru.aldevo.listener;

public interface StringPairConsumer {
    void accept(String first, String second);
}
