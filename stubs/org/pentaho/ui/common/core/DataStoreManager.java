/*
 * Stand-in for the data store manager of the maker's common UI library, which no registry
 * serves: it keeps the data sources, by JNDI name, for the run of the program.
 */
package org.pentaho.ui.common.core;

import java.util.Map;
import java.util.TreeMap;

import org.pentaho.core.admin.datasources.DataSourceInfo;

public class DataStoreManager {

	public static final DataSourceAdmin dataSourceAdmin = new DataSourceAdmin();

	private static final DataStoreManager manager = new DataStoreManager();

	public static DataStoreManager getDataStoreManager() {
		return manager;
	}

	public String[] getJNDINames() {
		return dataSourceAdmin.dataSources.keySet().toArray(new String[0]);
	}

	public static class DataSourceAdmin {

		private final Map<String, DataSourceInfo> dataSources = new TreeMap<String, DataSourceInfo>();

		/**
		 * An existing entry of the same name is replaced only when overwrite is true.
		 */
		public void saveDataSource(DataSourceInfo dsi, boolean overwrite) {
			if (overwrite || !dataSources.containsKey(dsi.getName()))
				dataSources.put(dsi.getName(), dsi);
		}

		/**
		 * Null when no data source has that name.
		 */
		public DataSourceInfo getDataSourceInfo(String name) {
			return name == null ? null : dataSources.get(name);
		}

		public Map<String, DataSourceInfo> listDataSources() {
			return dataSources;
		}

		public void deleteDataSource(String name) {
			dataSources.remove(name);
		}
	}
}
