// Stand-in for Minecraft: net.minecraft.class_2371 (DefaultedList): a list that puts its default value where nothing is.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
	private final List<E> delegate;
	private final E initialElement;

	protected class_2371(List<E> delegate, E initialElement) {
		this.delegate = delegate;
		this.initialElement = initialElement;
	}

	/** of: an empty growable list */
	public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>(), null); }

	/** ofSize: a fixed-size list filled with the default */
	@SuppressWarnings("unchecked")
	public static <E> class_2371<E> method_10213(int size, E defaultValue) {
		Object[] values = new Object[size];
		Arrays.fill(values, defaultValue);
		return new class_2371<>((List<E>) Arrays.asList(values), defaultValue);
	}

	@Override
	public E get(int index) { return delegate.get(index); }

	@Override
	public E set(int index, E element) { return delegate.set(index, element); }

	@Override
	public void add(int index, E element) { delegate.add(index, element); }

	@Override
	public E remove(int index) { return delegate.remove(index); }

	@Override
	public int size() { return delegate.size(); }

	/** clear: a fixed-size list is filled with its default again */
	@Override
	public void clear() {
		if (initialElement == null) delegate.clear();
		else for (int i = 0; i < size(); i++) set(i, initialElement);
	}
}
