/*
 * Wraps the default greenrobot EventBus so that register, unregister and post each run as a
 * Runnable handed to a new Task, while a static map records the subscribers this wrapper has
 * registered. Inside those Runnables, register and unregister lock on the class so a map update
 * and its bus call stay together. isRegistered, getRegistered and unRegisterAll read or clear the
 * same map under that lock. The map only reflects a subscriber once its Task has run the
 * registration.
 */
package com.renrirex.iplat4mlibrary.core.uitls.eventbus;

import com.renrirex.iplat4mlibrary.core.uitls.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus封装，注册、注销和post都通过Task执行
 */
public class Iplat4mEventBus {

    /**
     * One flag for the whole bus, not per subscriber: it turns true after any successful
     * registration.
     */
    private static boolean isRegister;

    private static EventBus eventBus = EventBus.getDefault();
    private static final Map<Object, Object> events = new HashMap<>();

    public static boolean isRegister() {
        return isRegister;
    }

    public static synchronized void register(final Object subscriber) {
        Task task = new Task();
        task.execute(new Runnable() {
            @Override
            public void run() {
            synchronized (Iplat4mEventBus.class) {
            // EventBus rejects registering an object twice, so an already-recorded subscriber is
            // unregistered first and then registered afresh.
            if (events.containsKey(subscriber)) {
                eventBus.unregister(events.get(subscriber));
                events.remove(subscriber);
            }

            events.put(subscriber, subscriber);
            eventBus.register(subscriber);
            isRegister = true;
            }
            }
        });

    }

    public static synchronized void post(final Object event) {
        Task task = new Task();
        task.execute(new Runnable() {
            @Override
            public void run() {

                eventBus.post(event);

            }
        });
    }

    public static synchronized void unregister(final Object subscriber) {

        Task task = new Task();
        task.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Iplat4mEventBus.class) {
                events.remove(subscriber);
                eventBus.unregister(subscriber);
                }
            }
        });

    }

    public static synchronized boolean isRegistered(Object o) {
        return events.containsKey(o);
    }

    public static synchronized Set<Object> getRegistered() {
        // Returns a copy, so callers can iterate or change it without touching the live map.
        return new HashSet<Object>(events.keySet());
    }

    /**
     * 注销所有的注册的对象
     */
    public static synchronized void unRegisterAll() {
        // Unlike the other mutators, this runs at once on the caller's thread rather than through
        // a Task.
        for (Object k : events.keySet())
            eventBus.unregister(k);
        events.clear();
    }
}
