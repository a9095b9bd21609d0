/*
 * Decides what a signed-in user may do within their consumer's store. secure first checks that the
 * user's consumer exists and is ACTIVE. In one transaction it then strips the ADMIN role from
 * every principal other than the configured admin user, and strips every non-ADMIN role from that
 * admin. In a later transaction it computes permissions and rejects users left with none. The
 * configured admin gets default admin permissions; other users get their known groups' permissions
 * and roles plus their own roles. Missing principals and roles are created on demand, and "already
 * exists" failures are tolerated through ErrorIgnoreClosure.
 */
package com.qualara.ae.orchestrator.security.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.RolesStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.ConsumerStatus;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.Role;
import com.qualara.ae.security.SecurityService;
import com.qualara.ae.security.User;
import com.qualara.ae.security.exceptions.UnauthorizedException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SecurityServiceImpl implements SecurityService {

	protected static final String AS_ADMIN_ROLE = "ADMIN";
	protected static final String AS_USER_ROLE = "User";
	private static final Logger log = Logger.getLogger(SecurityServiceImpl.class);
	
	@Override
	public User secure(final User user){
        
        StoreProvider storeProviderService = ServiceRegistrar.get().getServiceOrNull( StoreProvider.class );
        // The store is scoped to the user's consumer. It is null when no StoreProvider service is
        // registered.
        final StoreProvider store = storeProviderService == null ? null : storeProviderService.createForConsumer(user.getConsumer());
        
        final Consumer activeTenant = getActiveTenant(user, store);
        // A missing or non-ACTIVE consumer is reported as the security service being temporarily
        // unavailable, not as unauthorized.
        if (activeTenant == null){
        	throw new LocException(ApplicationCode.SECURITY_SERVICE_TEMPORARILY_UNAVAILABLE);        	
        }
        
        // The admin role adjustment is committed before permissions are read, so the roles read
        // next already reflect it.
        adjustAdmin(store);
                
        Permissions permissions = getUserPermissions(user, store);
        
        // Also reached whenever no store provider is registered, since permissions are then empty.
        if (permissions.isEmpty())
            throw new UnauthorizedException();
        
        return user.withPermissions( permissions ).withConsumer(activeTenant);
	}
	
	/**
	 * Runs both role adjustments in one transaction, degrading other admins before trimming the
	 * configured admin's roles. Returns false without touching anything when there is no store.
	 */
	private Boolean adjustAdmin(final StoreProvider store){
		
		if (store == null)
			return false;
		
        Transaction<Boolean> tx = store.getTransaction();        
    	return (Boolean)tx.run(new TxScope<Boolean>() {
				
				@Override
				public Boolean wrap(Store storage) {
					
					degradeOriginalAdmin(storage);
					cleanNewAdminRoles(storage);
					
					return true;
				}
			});
	}

	/**
	 * Resolves the store the same way as secure but skips the tenant check and the admin
	 * adjustment. It therefore reports permissions from roles as currently stored.
	 */
	@Override
    public Permissions getUserPermissions(final User user){
		StoreProvider storeProviderService = ServiceRegistrar.get().getServiceOrNull( StoreProvider.class );
        final StoreProvider store = storeProviderService == null ? null : storeProviderService.createForConsumer(user.getConsumer());
        return getUserPermissions(user, store);
	}
        
    protected Permissions getUserPermissions(final  User user, StoreProvider store){
    	
    	final String userId = user.getName(); 
    	if (store == null)
    		return Permissions.empty();
    	
        Transaction<Permissions> tx = store.getTransaction();
		return (Permissions)tx.run(new TxScope<Permissions>(){

			@Override
			public Permissions wrap(Store storage) {
                
				String adminName = getAdminUsername();
                
				PrincipalsStore pStore = storage.getPrincipalStore();
                Principal principal = pStore.getPrincipal(userId);
                
				// A principal with this name that is not a user, such as a group, is treated as
				// absent.
				boolean hasPrincipal = principal != null && principal.isUser();
                
                if(!hasPrincipal){
                    // The configured admin is created as a user principal if missing. A concurrent
                    // creation that fails with PRINCIPAL_ALREADY_EXISTS is ignored, and the
                    // principal counts as present.
                    if(userId.equals(adminName)){
                        principal = new Principal(userId, Principal.Type.USER);
                        final Principal cPrincipal = principal;
                        new ErrorIgnoreClosure() {                            
                            @Override
                            protected void doIgnore () throws PersistenceException {
                                pStore.createPrincipal(cPrincipal);
                            }
                        }.run(ApplicationCode.PRINCIPAL_ALREADY_EXISTS);
                        hasPrincipal = true;
                    }                                            
                }                                

                Permissions aeGroupPerms = Permissions.empty();
                
                // Groups unknown to the store are collected here and removed from the collection
                // returned by user.getGroups only after the loop, since the loop iterates that
                // same collection. Permissions of the known group principals are merged together.
                HashSet<Group> purgeList = new HashSet<Group>();
                Collection<Group> currentGroups = user.getGroups();
                for (Group group : currentGroups) {
                      Principal dbGroup = pStore.getPrincipal(group.getName());
                      // A name found in the store that is not a group adds nothing and is not
                      // purged.
                      if(dbGroup == null){
                      //If no such group. Just need to delete staleness.
                          purgeList.add(group); 
                      }
                      else if (dbGroup.isGroup()){
                          aeGroupPerms = Permissions.of( aeGroupPerms, pStore.getPrincipalPermissions(dbGroup) );
                      }                                                                  
                }                         
                for( Group g : purgeList ){
                    currentGroups.remove(g);
                }
                
	            // Starts from the user's own stored permissions, or from nothing when the user has
	            // no principal.
	            Permissions per = hasPrincipal ? pStore.getPrincipalPermissions(principal) : Permissions.empty();
	            // The configured admin skips group permissions and roles entirely. It gets its
	            // stored permissions plus the default admin permissions.
	            if(userId.equals(adminName)) {	
                    RolesStore rStore = storage.getRolesStore();
                    Role adminRole = rStore.getRolesByName(AS_ADMIN_ROLE);
                    // If the ADMIN role is missing, it is created (tolerating a concurrent
                    // creation) and given each default admin permission. It is then read back, so
                    // the role assigned below is the stored one.
                    if (adminRole == null) {            	
                        Permission[] adminPerms = PermissionsDef.DEFAULT_ADMIN_PERMISSIONS;
                        new ErrorIgnoreClosure() {
                            
                            @Override
                            protected void doIgnore () throws PersistenceException {
                                rStore.createRole(new Role(AS_ADMIN_ROLE));
                            }
                        }.run(ApplicationCode.SECURITY_ROLE_ALREADY_EXISTS);                        
                        for( Permission p : adminPerms ) {
                            rStore.addPermission(AS_ADMIN_ROLE, p);
                        }                                            
                        adminRole = rStore.getRolesByName(AS_ADMIN_ROLE);
                    }
	            
                    if(!roleInList(AS_ADMIN_ROLE, pStore.getPrincipalRoles(principal))) {            	
                        pStore.addPrincipalRole(principal, adminRole, true);
                    }
                                
                	// Default admin permissions are merged in whatever the stored ADMIN role
                	// holds.
                	Permissions adminPerms = Permissions.of( PermissionsDef.DEFAULT_ADMIN_PERMISSIONS );
                	per = Permissions.of( adminPerms, per );
	            }
	            else {	            	
	            	// Other users accumulate, in order, the merged group permissions, then the
	            	// roles of each known group, then their own roles if they have a principal.
	            	if (!aeGroupPerms.isEmpty())
	            	        per = Permissions.of(aeGroupPerms, per);
                    for (Group group : currentGroups) {
                    	Principal dbGroup = pStore.getPrincipal(group.getName());
                        // Looked up again because a name that survived the purge may still belong
                        // to a non-group principal.
                        if (dbGroup == null || !dbGroup.isGroup()){
                            continue; 
                        }

                        Collection<Role> grpRoles = pStore.getPrincipalRoles(dbGroup);
                        if(!grpRoles.isEmpty())
                            per = per.withRoles(grpRoles.toArray(new Role[grpRoles.size()]));
                    }
                    
                    if (hasPrincipal) {
	                    //now apply the principal permissions
	    	            Collection<Role> roles = pStore.getPrincipalRoles(principal);	    	            
	    	            if (!roles.isEmpty())
	    	            	per = per.withRoles(roles.toArray(new Role[roles.size()]));
		        	}
                    else if (per != null && per.impliesAny( Permissions.of(new Permission[] { 
                                    PermissionsDef.MANAGE_DATASOURCE, PermissionsDef.MANAGE_PROJECT,
                                    PermissionsDef.MANAGE_ANY_DATASOURCE, PermissionsDef.MANAGE_ANY_PROJECT
                                })))
                    {
                        if(log.isEnabledFor(Level.WARN))
                            log.warn("The user is not in DB but it inherits permissions: " + per);
                        principal = new Principal(userId, Principal.Type.USER);
                        final Principal cPrincipal = principal;
                        new ErrorIgnoreClosure() {                            
                            @Override
                            protected void doIgnore () throws PersistenceException {
                                pStore.createPrincipal(cPrincipal);
                            }
                        }.run(ApplicationCode.PRINCIPAL_ALREADY_EXISTS);
                        hasPrincipal = true;
                    }
	            }
                
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("user " + user + " all permissions:" + per);
                
	        	return per;
			}
        });
    }
        
        /** 
         * Ensure the "new" admin just has admin role
         */
        private void cleanNewAdminRoles(Store storage) {
        	// Does nothing when the configured admin has no user principal yet. In that case
        	// getUserPermissions creates the principal and gives it the ADMIN role.
        	PrincipalsStore pStore = storage.getPrincipalStore();
        	
        	String curAdminName = getAdminUsername();
        	
        	Principal principal = pStore.getPrincipal(curAdminName);
        	if (principal != null && principal.isUser()) {
        		//we may have one or more "user" roles for the current user
        		Collection<Role> roles = pStore.getPrincipalRoles(principal);
        		//remove every role except the admin role
	        	for (Role role : roles) {
	        		if (!role.getName().equalsIgnoreCase(SecurityServiceImpl.AS_ADMIN_ROLE)){  
	        			pStore.removePrincipalRole(principal, role);
	        		}
	        	}
        	}
        }
        
        
        /**
         * For each principal of the consumer that holds ADMIN (ignoring case), except the
         * configured admin, the ADMIN role is removed. The User role is then added if the
         * principal lacks it.
         */
        private void degradeOriginalAdmin(Store storage) {
        	PrincipalsStore pStore = storage.getPrincipalStore();

        	String curAdminName = getAdminUsername();
        	
        	for (Principal principal : pStore.getConsumerPrincipals()) {
        		Collection<Role> principalRoles = pStore.getPrincipalRoles(principal);
        		
        		//if principal has admin role and isn't the configured admin user (that one keeps being the administrator)
        		if (roleInList(SecurityServiceImpl.AS_ADMIN_ROLE, principalRoles) && !principal.getName().equals(curAdminName)){
        			//remove the admin role, add the user role if it doesn't exist
        			Role principalAdminRole = getRoleByName(SecurityServiceImpl.AS_ADMIN_ROLE, principalRoles);
        			Role principalUserRole = getRoleByName(SecurityServiceImpl.AS_USER_ROLE, principalRoles);
        			
        			pStore.removePrincipalRole(principal, principalAdminRole);
        			
        			if (principalUserRole == null){
        				RolesStore rStore = storage.getRolesStore(); 
        				// If the User role is absent from the store, it is created with each
        				// default user permission. SECURITY_ROLE_ALREADY_EXISTS is tolerated, and
        				// the role is re-read so the stored instance is assigned.
        				Role userRole = rStore.getRolesByName(SecurityServiceImpl.AS_USER_ROLE);
        				if (userRole == null) {        				
	        				final RolesStore crStore = rStore; // just for closure
                            Permission[] userPerms = PermissionsDef.DEFAULT_USER_PERMISSIONS;
                            new ErrorIgnoreClosure() {                                
                                @Override
                                protected void doIgnore () throws PersistenceException {
                                    crStore.createRole(new Role(AS_USER_ROLE));
                                }
                            }.run(ApplicationCode.SECURITY_ROLE_ALREADY_EXISTS);
                            for( Permission p : userPerms ) {
                                crStore.addPermission(AS_USER_ROLE, p);
                            }                                            
                            userRole = crStore.getRolesByName(AS_USER_ROLE);                                
                        }                        
                        pStore.addPrincipalRole(principal, userRole, true);        				
        			}        			        			
        		}        		
        	}
        		        	
        }
        
        private String getAdminUsername() {
        	// Looked up from Config on each call rather than cached here.
        	String curAdminName = Config.getString("admin.username");
        	return curAdminName;
        }
                
        /**
         * Compares names ignoring case; an empty collection gives false.
         */
        private boolean roleInList(String roleName, Collection<Role> principalRoles){
        	for (Role role : principalRoles) {
				if (role.getName().equalsIgnoreCase(roleName)){ 
					return true;
				}
			}
			return false;
        }
        
        /**
         * Returns the first role whose name matches ignoring case, or null.
         */
        private Role getRoleByName(String roleName, Collection<Role> principalRoles){
        	Role retRole = null;
        	for (Role role : principalRoles) {
				if (role.getName().equalsIgnoreCase(roleName)){ 
					retRole = role;
					break;
				}
			}
        	
        	return retRole;
        }
        
        /**
         * Without a store, the user's own consumer is returned unchecked. Otherwise the consumer
         * is looked up by name and returned only if its status is ACTIVE, so a missing or inactive
         * consumer yields null.
         */
        private Consumer getActiveTenant(final User user, StoreProvider store){
        	if (store == null)
        		return user.getConsumer();
        	
            Transaction<Consumer> tx = store.getTransaction();		
    		return (Consumer)tx.run(new TxScope<Consumer>( ){
            	@Override
    			public Consumer wrap(Store storage) {      		
    		         ConsumersStore consumerStore = storage.getConsumersStore();
    		         Consumer consumer = consumerStore.getConsumer(user.getConsumer().getName());
    		         if (consumer != null){    		        	 
    		        	 if (consumer.getStatus().equals(ConsumerStatus.ACTIVE))
    		        		 return consumer;
    		         }    		         
    		         return null;
    	         }
    		});
        }
        
        
        
        /**
         * Runs one store write and swallows a PersistenceException only when its message id equals
         * one of the given codes, logging a warning. Any other persistence failure is rethrown, as
         * is every failure when codes is null or empty. This lets creating a principal or role
         * that already exists, such as one made by a concurrent request, not fail the surrounding
         * computation.
         */
        protected abstract class ErrorIgnoreClosure {
            protected abstract void doIgnore () throws PersistenceException;
            
            public void run( ApplicationCode... codes ) {
                try {
                    doIgnore();
                } catch( PersistenceException ex ) {
                    boolean ignoreEx = false;
                    if( codes != null ) {
                        for( ApplicationCode code : codes ) {
                            if( code.equals(ex.getLocMsg().getMsgId()) ) {
                                if( log.isEnabledFor(Level.WARN) ) {
                                    log.warn( "Ignoring " + ex.getLocMsg() );
                                }
                                ignoreEx = true;
                                break;
                            }
                        }
                    }
                    if( !ignoreEx )
                        throw ex;
                }
            }
        }

}
