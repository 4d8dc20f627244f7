/*
 * Declares queue operations for adding, inspecting and removing elements over Collection.
 */
package net.tsz.afinal.http;

import java.util.Collection;

public interface Queue<E> extends Collection<E>{

	boolean add(E e) ;

	E element();

	boolean offer(E e);

	E peek();

	E poll();

	E remove();
	
}
