package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;

/**
 * Extension of the ServerController to provide Resource specific functions.
 */
public class ResourceServerController extends ServerController {

  /**
   * Returns the DDB-Data-Access-Object.
   * 
   * @return the DDB-Data-Access-Object
   */
  public IDDB getDDB() {
    // The cast assumes the DDB data access object implements IDDB.
    return (IDDB) super.getDataAccessObject(DataAccessTypes.DDB);
  }

}
