package com.seldetia.solrbrowser.util.concurrent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Helpers for CompletableFutures.
 */
public final class CompletableFutureUtil {

	private CompletableFutureUtil() {
	}

	/**
	 * Collects a stream of futures into one future that completes when all of them have completed,
	 * with their results in stream order; it completes exceptionally if any of them does.
	 */
	public static <T> Collector<CompletableFuture<T>, ?, CompletableFuture<List<T>>> collectResult() {
		// join runs only after allOf has completed normally, so it does not block. An empty stream
		// gives an already completed future of an empty list.
		return Collectors.collectingAndThen(Collectors.toList(),
				futures -> CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
						.thenApply(ignored -> futures.stream().map(CompletableFuture::join).collect(Collectors.toList())));
	}
}
