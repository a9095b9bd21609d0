/*
 * Answers security queries for one user by opening a transaction on the store provider created for
 * that user's consumer, then reading the consumers store or the principals store inside it. Each
 * method builds new lists of client-side ConsumerInfo, Principal and RoleInfo values from the
 * persistence records. The principal kind is converted in both directions: a persistence user
 * becomes PrincipalKind.USER and anything else GROUP, and back again for the role lookup.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.SecurityApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ConsumerInfo;
import com.qualara.ae.client.meta.Principal;
import com.qualara.ae.client.meta.PrincipalKind;
import com.qualara.ae.client.meta.RoleInfo;
import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.Role;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Consumers and their principals, from the consumers store.
 */
public class LocalSecurityApi implements SecurityApi {

	private final User user;
	private final Locale locale;

	public LocalSecurityApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	/**
	 * Every consumer for a user holding MANAGE.ANY.CONSUMER, else the user's own consumer; each
	 * with its users and groups.
	 */
	@Override
	public Collection<ConsumerInfo> getConsumers() throws ApiException {
		// The permission is checked once, before the transaction opens, and decides whether the
		// loop below keeps every consumer or filters them by name.
		final boolean all = user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_ANY_CONSUMER));
		// Both the all-consumers case and the own-consumer case run against the store created for
		// the caller's own consumer.
		StoreProvider stores = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer());
		Transaction<Collection<ConsumerInfo>> tx = stores.getTransaction();
		return tx.run(new TxScope<Collection<ConsumerInfo>>() {
			@Override
			public Collection<ConsumerInfo> wrap(Store store) {
				ConsumersStore consumers = store.getConsumersStore();
				Collection<ConsumerInfo> infos = new ArrayList<ConsumerInfo>();
				for (Consumer c : consumers.getConsumers()) {
					// Matching is by consumer name, so without the permission and with consumers
					// c1 and c2, a user of c2 gets a single ConsumerInfo for c2. If no listed
					// consumer has that name, the result is empty.
					if (all || c.getName().equals(user.getConsumer().getName())) {
						Collection<Principal> principals = new ArrayList<Principal>();
						for (com.qualara.ae.persistence.data.Principal p : consumers.getPrincipals(c.getName())) {
							// A persistence principal that is not a user is reported as GROUP.
							principals.add(new Principal(p.getName(), p.isUser() ? PrincipalKind.USER : PrincipalKind.GROUP));
						}
						infos.add(new ConsumerInfo(c.getName(), principals));
					}
				}
				return infos;
			}
		});
	}

	/** The roles the principal holds in the user's consumer's principals store. */
	@Override
	public Collection<RoleInfo> getRoles(final Principal principal) throws ApiException {
		StoreProvider stores = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer());
		Transaction<Collection<RoleInfo>> tx = stores.getTransaction();
		return tx.run(new TxScope<Collection<RoleInfo>>() {
			@Override
			public Collection<RoleInfo> wrap(Store store) {
				Collection<RoleInfo> roles = new ArrayList<RoleInfo>();
				// The client Principal is rebuilt as a persistence principal of the same name. A
				// USER kind maps to Type.USER and any other kind to Type.GROUP, so both the name
				// and the type take part in the lookup.
				for (Role role : store.getPrincipalStore().getPrincipalRoles(new com.qualara.ae.persistence.data.Principal(
						principal.getName(), principal.getKind() == PrincipalKind.USER
								? com.qualara.ae.persistence.data.Principal.Type.USER : com.qualara.ae.persistence.data.Principal.Type.GROUP))) {
					// Only the role name is carried into the result.
					roles.add(new RoleInfo(role.getName()));
				}
				return roles;
			}
		});
	}
}
