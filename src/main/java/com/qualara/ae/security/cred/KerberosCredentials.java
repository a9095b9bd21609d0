package com.qualara.ae.security.cred;

import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.asn1.Asn1;
import com.qualara.ae.security.asn1.Asn1Decoder;
import com.qualara.ae.security.asn1.Asn1Exception;

public class KerberosCredentials implements Credentials {

	private Consumer consumer;
	private byte[] ticketGrantingTicket = null;
	private String trustedSource = null;
	
	private static final String SpnegoOidString = "1.3.6.1.5.5.2";
	private static final String KRB5OidString = "1.2.840.113554.1.2.2";
	private static final String preferredMech = "1.2.840.113554.1.2.2";
	
	public KerberosCredentials(Consumer consumer, byte[] ticket){
		this.consumer = consumer;
		this.ticketGrantingTicket = ticket;
	}
	
	public KerberosCredentials(Consumer consumer, byte[] spnegoToken, boolean genTicket){
		this.consumer = consumer;
		if (genTicket){
			ticketGrantingTicket = getTgtFromSpengoToken(spnegoToken);
		}
	}
	
	public String getEntityName() {
		return null;
	}

	public Consumer getConsumer() {
		return consumer;
	}
	
	public String getTrustedSource() {
		return trustedSource;
	}

	public byte[] getKerberosTGT(){
		return ticketGrantingTicket;
	}

	private byte[] getTgtFromSpengoToken(byte[] spnegoToken){
		try {
			byte[] ticket = unwrapKerberosToken(spnegoToken);
			return ticket;
		} catch (Asn1Exception e) {
		    e.printStackTrace();	
		}
		return null;
	}

	private static byte[] unwrapKerberosToken(byte[] token) throws Asn1Exception {

        //
        // Decode the received token and check its ASN.1 structure.
        //

    	Asn1 oidorToken = Asn1Decoder.readImplicitSequence(token, 0x40, 0);

        String OidStr = oidorToken.getOid();
        
        //
        // If the initial field was an OID, we will be handling a Spnego token.
        // Otherwise, we assume that is it a GSS token.
        //

        boolean spnegoEncapsulation = OidStr.equals(SpnegoOidString);
        
        if (!spnegoEncapsulation) {
            //
            // Must be a GSS token: a Kerberos token is returned as is,
            // anything else is unrecognizable.
            //
            if (OidStr.equals(KRB5OidString)) {
                return token;
            } else {
                return null; // not kerberos
            }
        } else {
            //
            // Extract the NegTokenInit or NegTokenResp as indicated by
            // remaining choice tag.
            //
            Asn1 negTokenInit = oidorToken.getSequence(0);

            //
            // Mech available list can legally contain one or more mechs in order of preference.
            //  
            
            boolean offersPreferredMech = false;
            if (negTokenInit.nextTag(0x80,0)) { // [0] mechTypes
                byte[] mechListReceived = negTokenInit.getDEREncoding(0);
                Asn1 mechListIter = Asn1Decoder.readSequence(mechListReceived);
                while (mechListIter.hasNext()){
                    String oidStr = mechListIter.getOid();
                    if (matchesPreferredMech(oidStr)) {
                        offersPreferredMech = true;
                        break;
                    }
                }
            }

            //
            // Without Kerberos in the mech list the mech token is not a Kerberos ticket.
            //
            if (!offersPreferredMech) {
                return null;
            }

            //
            // Get the mech token.
            //
            byte[] kerberosToken = null;
            if (negTokenInit.nextTag(0x80, 2)) { // [2] mechToken
                kerberosToken = negTokenInit.getOctetString(2);
            }
            return kerberosToken;
            
        }
    }
	
	private static boolean matchesPreferredMech(String OidStr) {
        return OidStr.equals(KRB5OidString) || ((preferredMech.equals(KRB5OidString) && KRB5OidString.equals(OidStr)));
    }
}
