/*
 * Turns a JSON array of objects, each with a "key" and a "value" field, into a list of entries
 * that pair a sub-domain reference with a layer configuration. The value may be a bare number or a
 * full configuration object, and each element is checked for this before it is converted.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import hec.wqenginecore.jackson.Entry;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Jackson deserializer that reads a list of key/value entries mapping sub-domain
 * references to reservoir layer configurations. A numeric value is read as a
 * constant layer spacing.
 */
public class ReservoirLayerHeightDeserializer extends JsonDeserializer<List<Entry<WQSubDomainRef, ReservoirLayerConfiguration>>>
{
	@Override public List<Entry<WQSubDomainRef, ReservoirLayerConfiguration>> deserialize(JsonParser jp, DeserializationContext ctxt)
		throws IOException, JsonProcessingException
	{
		// The whole array is read as a tree first, so each element's value can be inspected before
		// choosing how to convert it.
		JsonNode tree = (JsonNode) jp.getCodec().readTree(jp);
		List<Entry<WQSubDomainRef, ReservoirLayerConfiguration>> results = new ArrayList<>();
		for (Iterator<JsonNode> iterator = tree.iterator(); iterator.hasNext();)
		{
			JsonNode entry = iterator.next();
			JsonNode nameNode = entry.get("key");
			// The key is converted through the parser's codec, so whatever mapping that codec has
			// for WQSubDomainRef applies.
			WQSubDomainRef subDomainRef = jp.getCodec().treeToValue(nameNode, WQSubDomainRef.class);
			JsonNode valueNode = entry.get("value");
			if(valueNode.isNumber())
			{
				// A value such as 2.5 becomes a CONSTANT configuration with spacing 2.5 and null
				// as its third argument.
				ReservoirLayerConfiguration value = new ReservoirLayerConfiguration(ReservoirLayerSpacingType.CONSTANT, Double.valueOf(valueNode.asDouble()), null);
				results.add(new Entry<>(subDomainRef, value));
			}
			else
			{
				ReservoirLayerConfiguration value = jp.getCodec().treeToValue(valueNode, ReservoirLayerConfiguration.class);
				results.add(new Entry<>(subDomainRef, value));
			}
		}
		// Entries follow the array's order, and a repeated key yields a separate entry rather than
		// replacing an earlier one.
		return results;
	}
}
