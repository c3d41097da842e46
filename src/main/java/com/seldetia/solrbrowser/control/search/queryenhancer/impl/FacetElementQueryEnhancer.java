package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.facetelement.IFacetElementController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * Enhancer using an IFacetElementController to get the new value of a parameter.
 * if the value equals the default value nothing will be done
 */
public class FacetElementQueryEnhancer implements ISHIQueryEnhancer {

   private String key;
   private String valueField = null;
   private IFacetElementController controller;

   @Override
   /**
    * uses the facetElementController to read the correct value
    * and writes that value to the given query
    */
   public void enhance(SHIQuery query) {
      // Without both key and controller the query is left unchanged.
      if (key == null || controller == null) {
         return;
      }
      String value = controller.getValue();
      boolean negated = false;

      // getDefault must not return null; a value equal to the default adds nothing.
      if (controller.getDefault().equals(value)) {
         return;
      }

      // A leading minus negates the field: "-foo" on field "type" gives -type:"foo".
      if (value.startsWith("-")) {
         negated = true;
         value = value.substring(1, value.length());
      }

      String fieldname;

      if (negated) {
         fieldname = "-" + valueField;
      } else {
         fieldname = valueField;
      }

      if (valueField == null) {
         query.addParam(key, value);
      } else {
         // Only the key "fq" goes into a filter query container; other keys become plain
         // parameters.
         if ("fq".equals(key)) {
            String rawQuery;

            // Reached only when the value was the default with a leading minus, e.g. "-all" with
            // default "all" gives -type:all unquoted.
            if (value.equals(controller.getDefault())) {
               rawQuery = fieldname + ":" + value;
            } else {
               rawQuery = fieldname + ":\"" + value + "\"";
            }

            SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
            SHIFilterQuery fq = new SHIFilterQuery(rawQuery);
            fqc.addFilterQueryEntry(fq);
            query.addFq(fqc);
         } else {
            query.addParam(key, fieldname + ":\"" + value + "\"");
         }
      }
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public void setName(String name) {
   }
   /**
    * @return the key
    */
   public String getKey() {
      return key;
   }
   /**
    * @param key the key to set
    */
   public void setKey(String key) {
      this.key = key;
   }

   /**
    * returns the field the value is matched against
    * @return valueField
    */
   public String getValueField() {
      return valueField;
   }

   /**
    * set the field the value is matched against
    * @param valueField field name used in the query
    */
   public void setValueField(String valueField) {
      this.valueField = valueField;
   }

   public IFacetElementController getController() {
      return controller;
   }

   public void setController(IFacetElementController controller) {
      this.controller = controller;
   }
}
