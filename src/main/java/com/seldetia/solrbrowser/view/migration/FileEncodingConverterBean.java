package com.seldetia.solrbrowser.view.migration;

import com.seldetia.solrbrowser.control.migration.FileEncodingConverter;

import javax.annotation.PostConstruct;

/**
 * The converter must be injected through the setter before the container calls init, because the
 * field starts as null.
 */
public class FileEncodingConverterBean {

    private FileEncodingConverter fileEncodingConverter = null;

    /**
     *  Executes the file conversions
     *
     */
    @PostConstruct
    public void init() {

        fileEncodingConverter.doConversions();
    }

    /**
     *  Sets the file encoding converter logic
     * @param fileEncodingConverter File encoding conversion logic
     */
    public void setFileEncodingConverter(final FileEncodingConverter fileEncodingConverter) {

        this.fileEncodingConverter = fileEncodingConverter;
    }
}
