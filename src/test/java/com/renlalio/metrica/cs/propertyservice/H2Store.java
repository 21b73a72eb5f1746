package com.renlalio.metrica.cs.propertyservice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * For the tests and the example: an in-memory H2 database made from the shipped schema, which the
 * setting propertyservice.jdbc.url is pointed at.
 */
public class H2Store {

	private H2Store() {}

	// contexts holds context names; properties holds {context, name} pairs.
	public static void create(String name, String[] contexts, String[][] properties) throws SQLException {
		String url = "jdbc:h2:mem:"+name+";DB_CLOSE_DELAY=-1";
		System.setProperty("propertyservice.jdbc.url", url);
		try (Connection connection = DriverManager.getConnection(url)) {
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/propertyservice-schema.sql'");
			PreparedStatement addContext = connection.prepareStatement("INSERT INTO property_context (name) VALUES (?)");
			for (int i=0; i<contexts.length; i++) {
				addContext.setString(1, contexts[i]);
				addContext.executeUpdate();
			}
			PreparedStatement addProperty = connection.prepareStatement("INSERT INTO property (context, name) VALUES (?, ?)");
			for (int i=0; i<properties.length; i++) {
				addProperty.setString(1, properties[i][0]);
				addProperty.setString(2, properties[i][1]);
				addProperty.executeUpdate();
			}
		}
	}
}
