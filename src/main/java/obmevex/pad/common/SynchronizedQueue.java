/*
 * A LinkedList whose queue operations add, offer, remove, poll, element, peek, size and clear each
 * run while holding a lock on the list, so threads can pass messages through it. Only these eight
 * methods are overridden; other inherited LinkedList methods, such as iteration, get or
 * removeFirst, take no lock.
 */
package obmevex.pad.common;

import java.util.LinkedList;

/**
 * 可以做为消息队列的共享线程安全队列
 */
public class SynchronizedQueue<E> extends LinkedList<E> {

    private static final long serialVersionUID = 976323262645176354L;
    final Object mutex;

    public SynchronizedQueue() {
        super();
        // The lock object is the queue itself, so outside code can synchronize on the queue to
        // join several calls, such as a size check and a poll, into one atomic step.
        mutex = this;
    }

    @Override
    public boolean add(E object) {
        synchronized (mutex) {
            return super.add(object);
        }
    }

    @Override
    public boolean offer(E o) {
        synchronized (mutex) {
            return super.offer(o);
        }
    }

    @Override
    public E remove() {
        synchronized (mutex) {
            // remove and element throw NoSuchElementException on an empty queue, while poll and
            // peek return null instead.
            return super.remove();
        }
    }

    @Override
    public E poll() {
        synchronized (mutex) {
            return super.poll();
        }
    }

    @Override
    public E element() {
        synchronized (mutex) {
            return super.element();
        }
    }

    @Override
    public E peek() {
        synchronized (mutex) {
            return super.peek();
        }
    }

    @Override
    public int size() {
        synchronized (mutex) {
            return super.size();
        }
    }

    @Override
    public void clear() {
        synchronized (mutex) {
            super.clear();
        }
    }
}
