package com.renlalio.metrica.cs.propertyservice.persistence;

import com.renlalio.metrica.cs.util.MetricaSystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows from the property store: the database whose JDBC URL is given by the system property
 * propertyservice.jdbc.url. The tables are in propertyservice-schema.sql.
 */
class StoreReader {

	static final String JDBC_URL_SETTING = "propertyservice.jdbc.url";

	// Private constructor to prevent instantiation
	private StoreReader() {}

	// Returns each row as a String[] of its columns. Callers declare no checked exception, so an
	// SQLException becomes a MetricaSystemException.
	static List readRows(String sql) {
		List rows = new ArrayList();
		try (Connection connection = DriverManager.getConnection(System.getProperty(JDBC_URL_SETTING));
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql)) {
			int columns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				String[] row = new String[columns];
				for (int i=0; i<columns; i++) row[i] = resultSet.getString(i+1);
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new MetricaSystemException(e.getMessage());
		}
		return rows;
	}
}
