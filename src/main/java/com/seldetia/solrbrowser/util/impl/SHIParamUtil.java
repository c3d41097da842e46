/*
 * Selects entries from a controller's parameter container by key prefix and returns either the
 * matching keys or a map from key to value arrays. The custom and ext variants fix the prefixes
 * "custom__" and "ext__".
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SHIParamUtil {

	public static List<String> getCustomParamKeys(IParamContainerController controller) {
		return getParamKeysFor("custom__", controller);
	}

	public static List<String> getExtParamKeys(IParamContainerController controller) {
		return getParamKeysFor("ext__", controller);
	}

	public static List<String> getParamKeysFor(String prefix, IParamContainerController controller) {
		Set<String> params = controller.getParamContainer().getKeyset();
		// The order of the returned keys follows the container's key set iteration.
		return params.stream().filter(param -> param.startsWith(prefix)).collect(Collectors.toList());
	}

	public static Map<String, String[]> getParamsFor(String prefix, IParamContainerController controller) {

		return getParamsFor(prefix, controller, new HashMap<String, String[]>());
	}

	public static Map<String, String[]> getParamsFor(String prefix, IParamContainerController controller,
			Map<String, String[]> targetMap) {

		// Matching entries are added to targetMap without clearing it, so entries already present
		// with other keys remain and entries with the same keys are overwritten. The value arrays
		// are put in exactly as getParams returns them.
		controller.getParamContainer().getParams().entrySet().stream().filter((entry) -> {
			return entry.getKey().startsWith(prefix);
		}).forEach((entry) -> {
			targetMap.put(entry.getKey(), entry.getValue());
		});

		return targetMap;
	}

	public static Map<String, String[]> getCustomParams(IParamContainerController controller) {
		return getParamsFor("custom__", controller);
	}

	public static Map<String, String[]> getExtParams(IParamContainerController controller) {
		return getParamsFor("ext__", controller);
	}
}
