/*
 * Holds a value that is either given up front or produced on demand by a Supplier, and mirrors the
 * Optional API over it. The first get() runs computeIfAbsent, which fills inner from the
 * computation when it is empty and then rebinds getter so later calls read inner directly. Only
 * get and computeIfAbsent run the computation; isPresent, ifPresent, filter, map, flatMap and the
 * orElse methods read inner as it stands.
 */
package com.seldetia.solrbrowser.util.impl;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private Optional<T> inner;
    /**
     * Fallback when the constructor receives a null computation, so get() on an empty holder then
     * throws NoSuchElementException.
     */
    private Supplier<T> computation  = () -> {throw new NoSuchElementException(); };
	private Supplier<T> getter = this::computeIfAbsent;

	
	public LazyOptional(Supplier<T> computation) {
		this(null, computation);
	}
	
	public LazyOptional(T value, Supplier<T> computation) {
		this.inner = Optional.ofNullable(value);
		if(computation != null) {
			this.computation = computation;
		}
	}
	
	public T computeIfAbsent() {
		if(isAbsent()) {
			// If the computation returns null, inner stays empty and the get() below throws
			// NoSuchElementException from Optional.get.
			inner = Optional.ofNullable(computation.get());
		}
		
		getter = inner::get;
        return get();		
	}
	
	private boolean isAbsent() {
		return !isPresent();
	}
	
	public T get() {
		return getter.get();
	}

	public boolean isPresent() {
		return inner.isPresent();
	}

	public void ifPresent(Consumer<? super T> consumer) {
		inner.ifPresent(consumer);
		
	}

	public Optional<T> filter(Predicate<? super T> predicate) {
		return inner.filter(predicate);
	}

	public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
		return inner.map(mapper);
	}

	public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
		return inner.flatMap(mapper);
	}

	public T orElse(T other) {
		return inner.orElse(other);
	}

	public T orElseGet(Supplier<? extends T> other) {
		return inner.orElseGet(other);
	}

	public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
		return inner.orElseThrow(exceptionSupplier);
	}
}
