/*
 * Manages the users and groups of one consumer. Every store operation goes through run, which
 * opens a transaction on the store created for the caller's consumer and turns a
 * PersistenceException into an ApiException. Group membership is kept only in each group's
 * newline-joined members attribute: members parses it, setMember rewrites it, and getUser scans
 * all groups to find the user's name. A password change goes to the consumer's authentication
 * provider after the transaction, not inside it.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.UserManagementApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Role;
import com.qualara.ae.security.User;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The in-process UserManagementApi of one user: the user and group principals of the user's consumer.
 * A group keeps its members' names, one a line, in the system attribute "members".
 */
public class LocalUserManagementApi implements UserManagementApi {

	/**
	 * This is the key of the system attribute that holds a group's member names, one name per
	 * line. It has package visibility.
	 */
	static final String MEMBERS = "members";

	private final User user;
	private final Locale locale;

	public LocalUserManagementApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	public Collection<String> getAllUsers() throws ApiException {
		return run(new TxScope<Collection<String>>() {
			public Collection<String> wrap(Store store) {
				List<String> names = new ArrayList<String>();
				for (Principal p : store.getPrincipalStore().getUserPrincipals()) {
					names.add(p.getName());
				}
				return names;
			}
		});
	}

	/**
	 * Each group is paired with its parsed member list, which is empty when the group has none.
	 */
	public List<Tuple2<String, List<String>>> getAllGroups() throws ApiException {
		return run(new TxScope<List<Tuple2<String, List<String>>>>() {
			public List<Tuple2<String, List<String>>> wrap(Store store) {
				List<Tuple2<String, List<String>>> groups = new ArrayList<Tuple2<String, List<String>>>();
				for (Principal p : store.getPrincipalStore().getGroupPrincipals()) {
					groups.add(new Tuple2<String, List<String>>(p.getName(), members(p)));
				}
				return groups;
			}
		});
	}

	/**
	 * Returns null when the name is missing or names a group. Otherwise it returns the names of
	 * the groups whose member list contains the name, found by scanning every group; that list can
	 * be empty.
	 */
	public Collection<String> getUser(final String userName) throws ApiException {
		return run(new TxScope<Collection<String>>() {
			public Collection<String> wrap(Store store) {
				PrincipalsStore principals = store.getPrincipalStore();
				Principal p = principals.getPrincipal(userName);
				if (p == null || !p.isUser()) {
					return null;
				}
				List<String> groups = new ArrayList<String>();
				for (Principal g : principals.getGroupPrincipals()) {
					if (members(g).contains(userName)) {
						groups.add(g.getName());
					}
				}
				return groups;
			}
		});
	}

	public Collection<String> getGroup(final String groupName) throws ApiException {
		return run(new TxScope<Collection<String>>() {
			public Collection<String> wrap(Store store) {
				Principal p = store.getPrincipalStore().getPrincipal(groupName);
				// Null for a missing name or for a user principal; otherwise the parsed member
				// list.
				return p == null || !p.isGroup() ? null : members(p);
			}
		});
	}

	public void createGroup(final String groupName, final List<String> members) throws ApiException {
		run(new TxScope<Boolean>() {
			public Boolean wrap(Store store) {
				Principal group = new Principal(groupName, Principal.Type.GROUP);
				// An empty members list is stored as an empty string, which members reads back as
				// no members. Duplicate names are stored as given.
				group.getSystemAttributes().put(MEMBERS, String.join("\n", members));
				store.getPrincipalStore().createPrincipal(group);
				return true;
			}
		});
	}

	/** A new name moves the group's roles and permissions to a group of that name. */
	public void updateGroup(final String indexName, final String groupName, final List<String> members)
			throws ApiException {
		run(new TxScope<Boolean>() {
			public Boolean wrap(Store store) {
				PrincipalsStore principals = store.getPrincipalStore();
				// indexName is the group's current name. A missing or non-group principal aborts
				// the transaction with SECURITY_PRINCIPAL_CANNOT_GET.
				Principal group = principals.getPrincipal(indexName);
				if (group == null || !group.isGroup()) {
					throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET, indexName);
				}
				// A rename creates the new group, copies its attributes, system attributes and
				// roles, then deletes the old group. The members attribute is then overwritten on
				// whichever principal remains.
				if (!groupName.equals(indexName)) {
					Principal renamed = new Principal(groupName, Principal.Type.GROUP);
					renamed.addAttributes(group.getAttributes());
					renamed.addSystemAttributes(group.getSystemAttributes());
					principals.createPrincipal(renamed);
					for (Role role : principals.getPrincipalRoles(group)) {
						principals.addPrincipalRole(renamed, role, true);
					}
					principals.deletePrincipal(group);
					group = renamed;
				}
				group.getSystemAttributes().put(MEMBERS, String.join("\n", members));
				principals.updatePrincipalAttributes(group);
				return true;
			}
		});
	}

	/**
	 * Every group is checked before any changes; the password is set after the groups, in the
	 * consumer's authentication provider.
	 */
	public void updateUser(final String indexName, final String userName, final String password,
			final List<String> addGroups, final List<String> delGroups) throws ApiException {
		run(new TxScope<Boolean>() {
			public Boolean wrap(Store store) {
				PrincipalsStore principals = store.getPrincipalStore();
				Principal p = principals.getPrincipal(indexName);
				// A user cannot be renamed: a userName that differs from indexName fails in the
				// same way as a missing or non-user principal.
				if (p == null || !p.isUser() || !indexName.equals(userName)) {
					throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET, userName);
				}
				// Both lists are resolved before anything is changed, so an unknown group name
				// throws before any write. A null list throws NullPointerException.
				List<Principal> add = groups(principals, addGroups);
				List<Principal> del = groups(principals, delGroups);
				for (Principal group : add) {
					setMember(principals, group, userName, true);
				}
				// Removals run after additions, so a group named in both lists ends up without the
				// user.
				for (Principal group : del) {
					setMember(principals, group, userName, false);
				}
				return true;
			}
		});
		// This runs only after the transaction returns without error. A null or empty password
		// leaves the password unchanged.
		if (password != null && !password.isEmpty()) {
			SecurityProviderManager.getInstance().getAuthenticationProvider(user.getConsumer()).setPassword(userName,
					password);
		}
	}

	/**
	 * Resolves each name, in order, to a group principal and throws on the first name that is
	 * missing or is not a group.
	 */
	private static List<Principal> groups(PrincipalsStore principals, List<String> names) {
		List<Principal> groups = new ArrayList<Principal>();
		for (String name : names) {
			Principal group = principals.getPrincipal(name);
			if (group == null || !group.isGroup()) {
				throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET, name);
			}
			groups.add(group);
		}
		return groups;
	}

	private static void setMember(PrincipalsStore principals, Principal group, String userName, boolean member) {
		// Removes the first occurrence of the name and, when adding, appends it at the end. For
		// example, members a,u,b with member set to true become a,b,u.
		List<String> members = new ArrayList<String>(members(group));
		members.remove(userName);
		if (member) {
			members.add(userName);
		}
		group.getSystemAttributes().put(MEMBERS, String.join("\n", members));
		principals.updatePrincipalAttributes(group);
	}

	static List<String> members(Principal group) {
		// A missing or empty attribute gives an immutable empty list. Otherwise it returns a
		// mutable list split on newlines, so "a\nb" gives [a, b].
		String members = group.getSystemAttributes().get(MEMBERS);
		return members == null || members.isEmpty() ? Collections.<String>emptyList()
				: new ArrayList<String>(Arrays.asList(members.split("\n")));
	}

	/**
	 * Each public method runs through here. The caller's consumer selects the store, and the
	 * LocMsg of a PersistenceException is carried into the ApiException.
	 */
	private <T> T run(TxScope<T> scope) throws ApiException {
		try {
			return ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer())
					.<T>getTransaction().run(scope);
		} catch (PersistenceException e) {
			throw new ApiException(e.getLocMsg(), e);
		}
	}
}
