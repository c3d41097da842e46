/*
 * Supplies an IDataAccess via get and reports through isCompatible which type strings it serves.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.dataaccess.IDataAccess;

import java.util.function.Supplier;

public interface IDataAccessProvider<T extends IDataAccess> extends Supplier<T>{

    public boolean isCompatible(String type );
}
