package com.seldetia.solrbrowser.model.defaults;

/**
 * A bean every installation provides: the name it is registered under and the type it must
 * have.
 */
public interface IDefaultBean {

	/**
	 * @return name of the bean
	 */
	String getName();

	/**
	 * @return the interface the bean implements
	 */
	Class getInter();
}
