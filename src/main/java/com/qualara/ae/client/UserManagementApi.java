package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.utilities.functional.Tuple2;

import java.util.Collection;
import java.util.List;

/**
 * The users and groups of the client's consumer.
 */
public interface UserManagementApi {

	/** The names of all users. */
	Collection<String> getAllUsers() throws ApiException;

	/** Each group's name with the names of its members. */
	List<Tuple2<String, List<String>>> getAllGroups() throws ApiException;

	/** @return the names of the groups the user is a member of, or null when there is no such user */
	Collection<String> getUser(String userName) throws ApiException;

	/** @return the names of the group's members, or null when there is no such group */
	Collection<String> getGroup(String groupName) throws ApiException;

	void createGroup(String groupName, List<String> members) throws ApiException;

	/** Gives the group named indexName the name groupName and the given members. */
	void updateGroup(String indexName, String groupName, List<String> members) throws ApiException;

	/**
	 * Adds the user named indexName (and userName: a user is not renamed) to addGroups, removes it from
	 * delGroups and, when a password is given, sets it in the consumer's authentication provider.
	 */
	void updateUser(String indexName, String userName, String password, List<String> addGroups,
			List<String> delGroups) throws ApiException;
}
