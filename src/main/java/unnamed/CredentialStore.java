package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class CredentialStore
{

	public static String usernameKey = "username";
	public static String passwordKey = "password";
	public static String passwordHashKey = "passwordhash";
	public static String uuidKey = "umcuuid";
	public static String clientVerifiedKey = "clientverified";
	
	private static RecordStore store;
	
	static
	{
		try
		{
			store = RecordStore.openRecordStore("keystore", true);
		}
		catch (RecordStoreFullException e)
		{
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	/**
	 * This function finds the credentials with the specified username and
	 * returns an array out of them or returns null if no credentials were
	 * found.
	 * 
	 * @param username
	 *            Username to look for
	 * @return returns an array of record id, username and password or null if
	 *         credentials were not found
	 */
	private static Object[] findRecord(String username)
	{
		try
		{
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				int n = re.nextRecordId();
				byte[] rawRec = store.getRecord(n);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(rawRec));
				int recVersion = dis.readInt();
				String[] details = recVersion == 1 ? new String[2] : null;
				if (details != null)
				{
					details[0] = dis.readUTF();
					details[1] = dis.readUTF();
				}
				if (details != null
						&& details[0].equalsIgnoreCase(username))
				{
					return new Object[]
					{ new Integer(n), details[0], details[1] };
				}
			}
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (InvalidRecordIDException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
		catch (IOException e)
		{
		}
		return null;
	}

	/**
	 * This function gets the password which is associated with the specified
	 * username
	 * 
	 * @param username
	 *            user name to look for
	 * @return the password or null if no credentials were found
	 */
	public static String getPassword(String username)
	{
		Object[] credentials = findRecord(username);
		if (credentials != null)
		{
			return (String) credentials[2];
		}
		return null;
	}

	/**
	 * This function stores the specified credentials in the record store
	 * 
	 * @param username
	 *            Username
	 * @param password
	 *            Password
	 */
	public static void saveCredentials(String username, String password)
	{
		// A null password removes the entry.
		if (password == null)
		{
			Object[] prevCred = CredentialStore.findRecord(username);
			try
			{
				if (prevCred != null)
				{
					store.deleteRecord(((Integer) prevCred[0]).intValue());
				}
			}
			catch (RecordStoreException e)
			{
			}
			return;
		}
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(1);
			dos.writeUTF(username);
			dos.writeUTF(password);
			byte[] rawRec = baos.toByteArray();
			Object[] prevCred = CredentialStore.findRecord(username);
			try
			{
				if (prevCred == null)
				{
					store.addRecord(rawRec, 0, rawRec.length);
				}
				else
				{
					store.setRecord(((Integer) prevCred[0]).intValue(),
							rawRec, 0, rawRec.length);
				}
			}
			catch (RecordStoreNotOpenException e)
			{
			}
			catch (InvalidRecordIDException e)
			{
			}
			catch (RecordStoreFullException e)
			{
			}
			catch (RecordStoreException e)
			{
			}
		}
		catch (IOException e)
		{
		}
	}
}
