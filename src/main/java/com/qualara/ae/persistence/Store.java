package com.qualara.ae.persistence;

/**
 * The stores seen inside a transaction, all of one consumer (the consumers store spans them all).
 */
public interface Store {

	ConsumersStore getConsumersStore();

	ProjectsStore getProjectStore();

	PrincipalsStore getPrincipalStore();

	RolesStore getRolesStore();

	DataSourcesStore getDataSourceStore();
}
