/*
 * Finds the current user's name from the first of three sources that gives a non-empty result. The
 * sources are an operating-system-specific JDK class called through reflection, then the
 * "user.name" system property, then the USERNAME environment variable. The result is stored in the
 * instance, so only the first getUserName call does the lookup.
 */
package com.seldetia.solrbrowser.configuration.usernameprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.usernameprovider.IUserNameProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.lang.reflect.Method;

/**
 * User name provider für Windows Systeme
 */
public class WindowsUserNameProvider implements IUserNameProvider {

   private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(WindowsUserNameProvider.class);

   /**
    * Holds the cached answer. Once it is set, including to the empty-string fallback, later calls
    * return it unchanged.
    */
   private String userName = null;

   /**
    * {@inheritDoc}
    *
    * @see com.seldetia.solrbrowser.configuration.usernameprovider.IUserNameProvider#getUserName()
    */
   @Override
   public String getUserName() {
      if (this.userName != null) {
         return this.userName;
      }

      this.userName = WindowsUserNameProvider.__getUserName();
      if(!StringUtil.isNullOrEmpty(this.userName)){
         return this.userName;
      }

      this.userName = System.getProperty("user.name");
      if(!StringUtil.isNullOrEmpty(this.userName)){
         return this.userName;
      }

      this.userName = System.getenv("USERNAME");
      if(!StringUtil.isNullOrEmpty(this.userName)){
         return this.userName;
      }

      // Only getenv can leave this null here; the empty string stands for "no user name found".
      if(this.userName == null) {
         this.userName = "";
      }

      return this.userName;
   }

   /**
    * Using REFLECTION to get the user name
    * only on the appropriate operating system
    * @return user name or null if an error occurs
    */
   private static String __getUserName() {

      String operatingSystem = System.getProperty("os.name").toLowerCase();
      String plattformDependantClass = null;
      // "getUsername" is used for the Unix and Solaris classes; the Windows class exposes
      // "getName" instead.
      String methodName = "getUsername";

      if(operatingSystem.contains("windows")) {
         plattformDependantClass = "com.sun.security.auth.module.NTSystem";
         methodName = "getName";
      }
      else if(operatingSystem.contains("linux")) {
         plattformDependantClass = "com.sun.security.auth.module.UnixSystem";
      }
      else if(operatingSystem.contains("solaris") || operatingSystem.contains("sunos")) {
         plattformDependantClass = "com.sun.security.auth.module.SolarisSystem";
      }

      if(plattformDependantClass != null) {
         try {
            // On a JVM without these com.sun classes, the lookup fails in forName and is caught
            // below.
            Class<?> c = Class.forName(plattformDependantClass);
            Method method = c.getDeclaredMethod(methodName);
            // The platform class is built through its no-argument constructor before the getter is
            // invoked on it.
            Object o = c.newInstance();
            return (String) method.invoke(o);
         }
         catch(Exception e) {
            LOGGER.debug("Getting username based on the os: " + operatingSystem + " failed: " + e);
         }
      }

      // Operating systems matching none of the three names skip reflection and get null here.
      // getUserName then falls back to the system property.
      return null;
   }

   public static void main(String[] args) {

      //Test
      System.out.println(WindowsUserNameProvider.__getUserName());
      // Prints the three sources one after another, for comparing them on a given machine.
      System.out.println(System.getProperty("user.name"));
      System.out.println(System.getenv("USERNAME"));
   }

}
