package io.selvedex.sdk.a;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one kind of SDK value; the part that produces a value hands it to them.
 */
public class ObserverRegistry<T> {
    public final List<IObserver<T>> observers = new CopyOnWriteArrayList<>();

    public void notify(T value) {
        for (IObserver<T> observer : observers) {
            observer.update(value);
        }
    }
}
