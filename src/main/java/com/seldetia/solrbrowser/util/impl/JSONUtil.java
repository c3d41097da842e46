/*
 * Wraps one shared Jackson ObjectMapper to turn objects into JSON text or files and back. Errors
 * are logged and turned into null or false instead of being thrown, so callers must check the
 * results.
 */
package com.seldetia.solrbrowser.util.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;
import java.io.IOException;

public class JSONUtil 
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JSONUtil.class);
	
	private static ObjectMapper jsonMapper = new ObjectMapper();
	
	
	public static TypeFactory getTypeFactory() {
		return jsonMapper.getTypeFactory();
	}
	
	
	public static <T> String toJSON(final T object) 
	{
		// A null object returns null, not the JSON literal "null".
		if (object == null)
			return null;
		
		return jsonMapper.valueToTree(object).toString();
	}

	
	public static <T> boolean toJSON(final T object, final File targetFile) 
	{
		if(targetFile == null)
		{
			LOGGER.error("targetFile is null");
			return false;
		}
		
		// Missing parent folders are created before the file is written or deleted.
		if(!targetFile.exists() && targetFile.getParentFile() != null)
		{
			FileUtil.createFullPath(targetFile.getParentFile().getAbsolutePath());
		}
		
		if (object == null)
		{
			// A null object means the file should not exist: it is deleted, and true is returned
			// when the file is absent afterwards, including when it never existed.
			targetFile.delete();
			
			if(!targetFile.exists())
				return true;
			
			LOGGER.error("could not delete targetFile: " + targetFile);
			
			return false;
		}
		
		try	{
			jsonMapper.writeValue(targetFile, object);
			return true;
		}
		catch (IOException e)
		{
			LOGGER.error("error writing object " + object + " to " + targetFile ,  e);
			return false;
		}
	}

	
	@SuppressWarnings("unchecked")
	public static <T> T fromJSON(File source , Class<T> targetType) 
	{
		// A missing file is logged at info level and gives null, the same result as a parse error,
		// so only the log tells them apart.
		if (!source.exists())
		{
			LOGGER.info("source file does not exist: " + source.toString());
			return null;
		}
		
		try	{
			return (T) jsonMapper.readValue(source, targetType);
		}
		catch (Exception e)
		{
			LOGGER.error("error reading from file", e);
			return null;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T> T fromJSON(File source , JavaType targetType) 
	{
		if (!source.exists())
		{
			LOGGER.info("source file does not exist: " + source.toString());
			return null;
		}
		
		try	{
			return (T) jsonMapper.readValue(source, targetType);
		}
		catch (Exception e)
		{
			LOGGER.error("error reading from file", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJSON(String json, Class<T> targetType) 
	{
		try	{
			return (T) jsonMapper.readValue(json, targetType);
		}
		catch (Exception e)
		{
			LOGGER.error("error converting from String" , e);
			return null;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T> T fromJSON(String json, JavaType targetType) 
	{
		try	{
			return (T) jsonMapper.readValue(json, targetType);
		}
		catch (Exception e)
		{
			LOGGER.error("error converting from String" , e);
			return null;
		}
	}

	public static JsonNode getJsonNode(final String json) 
	{
		try	{
			return jsonMapper.readTree(json);
		}
		catch (Exception e)
		{
			// On failure the whole input text is written to the error log.
			LOGGER.error("error getting JsonNode from String: " + json, e);
			return null;
		}
	}
	
	
	public static ObjectNode newNode() 
	{
		// Returns a new empty object node from the shared mapper, for building JSON by hand.
		return jsonMapper.createObjectNode();
	}
}
