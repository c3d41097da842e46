/*
 * Caches a value produced by a Supplier and exposes it through IValueHolder.get, with
 * Optional-style accessors over the cached state. get() delegates to the evaluation field, whose
 * first run calls computeIfAbsent and then replaces itself with inner::get, so later get() calls
 * read the cache without running the supplier again. isPresent, ifPresent, filter, map, flatMap
 * and the orElse methods never start the computation.
 */
package com.seldetia.solrbrowser.util.impl;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class LazyValue<T> implements IValueHolder<T> {
    private Optional<T> inner;
    private Supplier<T> computation  = () -> { throw new NoSuchElementException(); } ;
	/**
	 * Self-replacing supplier: a value given to the constructor is returned without running the
	 * computation, because computeIfAbsent only computes while inner is empty.
	 */
	private Supplier<T> evaluation = () -> {
		T val = computeIfAbsent();
		
		evaluation = inner::get;
		
		return val;
	};

	
	public LazyValue(Supplier<T> computation) {
		this(null, computation);
	}
	
	public LazyValue(T value, Supplier<T> computation) {
		this.inner = Optional.ofNullable(value);
		if(computation != null) {
			this.computation = computation;
		}
	}
	
	public T computeIfAbsent() {
		if(isAbsent()) {
			inner = Optional.ofNullable(computation.get());
		}
		
        // Returns null rather than throwing when the computation yields null and inner stays
        // empty.
        return inner.orElse(null);		
	}
	
	private boolean isAbsent() {
		return !isPresent();
	}

	@Override
	public T get() {
		return evaluation.get();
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
