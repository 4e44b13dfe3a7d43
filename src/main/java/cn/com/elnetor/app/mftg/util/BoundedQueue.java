/*
 * Keeps elements in first-in, first-out order in a LinkedList and forwards every Queue method to
 * it. Only offer applies the capacity: when the list already holds capacity elements it drops the
 * head before appending, so offer keeps a sliding window over the newest elements.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 队列（队尾入队，队头出队）
 */
public class BoundedQueue<E> implements Queue<E> {

    /**
     * Backing list; getQueue hands it out directly, and anything added through it or through add
     * and addAll is not checked against capacity.
     */
    Queue<E> queue = new LinkedList<E>();

    private int capacity;//控制集合大小

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public Queue<E> getQueue() {
        return queue;
    }

    @Override
    public boolean add(E e) {
        return queue.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        return queue.addAll(collection);
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return queue.containsAll(collection);
    }

    @Override
    public E element() {
        return queue.element();
    }

    @Override
    public boolean isEmpty() {
        return queue.size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean offer(E e) {
        // Capacity 3 holding a, b, c: offer(d) polls a and leaves b, c, d. With capacity 0 the
        // poll finds nothing to drop and the queue still ends with one element.
        if (queue.size() >= capacity) {
            //达到容量，再添加队头就移除
            queue.poll();
        }
        return queue.offer(e);
    }

    @Override
    public E peek() {
        return queue.peek();
    }

    @Override
    public E poll() {//移除队头
        return queue.poll();
    }

    @Override
    public E remove() {
        return queue.remove();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return queue.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return queue.retainAll(collection);
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public boolean remove(Object o) {
        return queue.remove(o);
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return queue.toArray(array);
    }
}
