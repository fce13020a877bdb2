/*
 * Callback contract that receives a previous and a current Stopwatch together.
 */
package ru.aldevo.listener;

import ru.aldevo.model.Stopwatch;

public interface ItemPairConsumer {
    void accept(Stopwatch previous, Stopwatch current);
}
