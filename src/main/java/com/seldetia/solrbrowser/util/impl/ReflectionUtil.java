package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionUtil {
	private static final ISHILogger LOGGER=ShiLoggerFactory.getLogger(ReflectionUtil.class);

	private ReflectionUtil() {
	}

	
	/**
	 * Instantiate class from classname via reflection.
	 * @param <T> Type of searched class
	 * @param sClassName name of the class to be searched.
	 * @param asType type of the searched class (must be a class in the inheritance hierarchie or this exact one).
	 * @return T type instance of the searched class or null if any failure occurs.
	 */
	public static <T> T getClassInstance(String sClassName, Class<T> asType) {
		if (StringUtil.isNullOrEmpty(sClassName)) {
			LOGGER.warn("empty parameter");
			return null;
		}
		
		try {
			// asSubclass throws ClassCastException unless the class is asType or a subtype of it.
			// getConstructor finds only a public no-argument constructor.
			Class<? extends T> searchedClass=Class.forName(sClassName).asSubclass(asType);
			Constructor<? extends T> constructor=searchedClass.getConstructor();
			return constructor.newInstance();
		} catch (ClassNotFoundException e) {
			LOGGER.info("class "+sClassName+"not found");
		} catch (NoSuchMethodException e) {
			LOGGER.error("no constructor with no parameters found");
		} catch (ClassCastException e) {
			LOGGER.error("class '"+sClassName+"' is not a subtype of "+asType.getName(), e);
		} catch (Exception e) {
			LOGGER.error("could not instantiate class correctly "+sClassName, e);
		}
		
		return null;
	}


	/**
	 * retrieves the compatible method to the one specified by name and parameter,
	 * looking for the exact method, then for the compatible and covariant ones
	 * 
	 * @param aClass the class to retrieve the method on
	 * @param methodName name of the method
	 * @param paramClasses parameters of the method
	 * 
	 * @return the method or {@literal null} if not found
	 */
	public static Method getCompatibleMethod(final Class<?> aClass, final String methodName, final Class<?>... paramClasses ) {

		if (aClass == null || StringUtil.isNullOrEmpty(methodName)) {
			return null;
		}

		Method method = null;

		// first, strict matching
		try {
			// getMethod finds public methods, including inherited ones, with exactly these
			// parameter types. Any failure falls through to the compatible search.
			method = aClass.getMethod(methodName, paramClasses );
		} catch (final Exception e) {
			// assume not found: second chance
		}
		if (method != null) {
			return method;
		}

		// next, compatible matching
		for (final Method currentMethod : aClass.getMethods()) {
			// Picks the first public, non-abstract method with this name and parameter count whose
			// parameter types all accept the given classes. getMethods has no fixed order, so with
			// several matching overloads the choice is not predictable. isAssignableFrom does no
			// boxing, so an int parameter matches only int.class.
			if (!currentMethod.getName().equals(methodName)) {
				continue;
			}
			if (!Modifier.isPublic(currentMethod.getModifiers())) {
				continue;
			}
			if (Modifier.isAbstract(currentMethod.getModifiers())) {
				continue;
			}
			if (currentMethod.getParameterTypes().length != paramClasses.length) {
				continue;
			}
			boolean paramsOk = true;
			final Class<?>[] paramTypes = currentMethod.getParameterTypes();
			for (int i = 0; i < paramTypes.length; i++) {
				if (!paramTypes[i].isAssignableFrom(paramClasses[i])) {
					paramsOk = false;
					break;
				}
			}
			if (paramsOk) {
				method = currentMethod;
				break;
			}
		}

		return method;
	}

}
