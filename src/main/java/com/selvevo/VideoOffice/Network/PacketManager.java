/*
 * Turns one raw text command, whose fields are separated by backspace characters, into a typed
 * packet and dispatches it to a handler method on the global manager object. The constructor
 * builds a name-to-Method table by reflection once. doCommand then uses the first field to pick
 * the packet class, lets the packet parse the whole string, and invokes the matching handler on
 * Global.g_pVOManager. Which commands are accepted depends on shared global state: some need the
 * lobby object, and most are refused once the conference is flagged closed. One instance is shared
 * through getInstance, and it also owns a command socket ring buffer exposed through
 * getCmdSocketBuffer.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

public class PacketManager {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static PacketManager m_PacketManager;

	/**
	 * Class whose public methods are looked up as handlers; set to VONetManager in the
	 * constructor.
	 */
	private Class<?> m_VOManagerClass;
	/**
	 * Maps an exact command name, case included, to a public method taking one Packet; filled only
	 * in the constructor and read only in doCommand.
	 */
	private HashMap<String, Method> m_PacketHandler;

	/**
	 * Created once per instance; doCommand never touches it, it is only handed out by
	 * getCmdSocketBuffer.
	 */
	private CmdSocketRingBuffer m_CmdSocketBuffer;

	/**
	 * Private so that instances come only from getInstance, and all handler lookups happen here
	 * once rather than per command.
	 */
	private PacketManager()
	{
		m_VOManagerClass = null;
		m_PacketHandler = new HashMap<String, Method>();

		m_CmdSocketBuffer = new CmdSocketRingBuffer(128, 16, 0);

		m_VOManagerClass = VONetManager.class;

		// command name -> VONetManager handler, invoked reflectively in doCommand
		try {
			// getMethod throws NoSuchMethodException if a name is absent or not public; the catch
			// below then ends registration, so that entry and every one after it is left out of
			// the map.
			m_PacketHandler.put("SRS", VONetManager.class.getMethod("VoCmdHandler_SRS", Packet.class));
			m_PacketHandler.put("SRG", m_VOManagerClass.getMethod("VoCmdHandler_SRG", Packet.class));
			m_PacketHandler.put("SRE", m_VOManagerClass.getMethod("VoCmdHandler_SRE", Packet.class));

			m_PacketHandler.put("SUS", m_VOManagerClass.getMethod("VoCmdHandler_SUS", Packet.class));
			m_PacketHandler.put("SUG", m_VOManagerClass.getMethod("VoCmdHandler_SUG", Packet.class));
			m_PacketHandler.put("SUE", m_VOManagerClass.getMethod("VoCmdHandler_SUE", Packet.class));

			m_PacketHandler.put("SPC", m_VOManagerClass.getMethod("VoCmdHandler_SPC", Packet.class));
			m_PacketHandler.put("SPCR", m_VOManagerClass.getMethod("VoCmdHandler_SPCR", Packet.class));

			m_PacketHandler.put("SCO", m_VOManagerClass.getMethod("VoCmdHandler_SCO", Packet.class));
			m_PacketHandler.put("SCN", m_VOManagerClass.getMethod("VoCmdHandler_SCN", Packet.class));

			m_PacketHandler.put("ASOK", m_VOManagerClass.getMethod("VoCmdHandler_ASOK", Packet.class));
			m_PacketHandler.put("VSOK", m_VOManagerClass.getMethod("VoCmdHandler_VSOK", Packet.class));
			m_PacketHandler.put("WSOK", m_VOManagerClass.getMethod("VoCmdHandler_WSOK", Packet.class));
			m_PacketHandler.put("FSOK", m_VOManagerClass.getMethod("VoCmdHandler_FSOK", Packet.class));

			m_PacketHandler.put("SER", m_VOManagerClass.getMethod("VoCmdHandler_SER", Packet.class)); 

			m_PacketHandler.put("SMR", m_VOManagerClass.getMethod("VoCmdHandler_SMR", Packet.class));
			m_PacketHandler.put("SMN", m_VOManagerClass.getMethod("VoCmdHandler_SMN", Packet.class)); 
			m_PacketHandler.put("SEN", m_VOManagerClass.getMethod("VoCmdHandler_SEN", Packet.class)); 

			m_PacketHandler.put("SUA", m_VOManagerClass.getMethod("VoCmdHandler_SUA", Packet.class)); 

			m_PacketHandler.put("SOU", m_VOManagerClass.getMethod("VoCmdHandler_SOU", Packet.class));
			m_PacketHandler.put("SBU", m_VOManagerClass.getMethod("VoCmdHandler_SBU", Packet.class));
			m_PacketHandler.put("SFAE", m_VOManagerClass.getMethod("VoCmdHandler_SFAE", Packet.class)); 

			m_PacketHandler.put("SENDTIME", m_VOManagerClass.getMethod("VoCmdHandler_SENDTIME", Packet.class));
			m_PacketHandler.put("SENDALERT", m_VOManagerClass.getMethod("VoCmdHandler_SENDALERT", Packet.class));


			m_PacketHandler.put("SFEEBHE", m_VOManagerClass.getMethod("VoCmdHandler_SFEEBHE", Packet.class));

			m_PacketHandler.put("SCL", m_VOManagerClass.getMethod("VoCmdHandler_SCL", Packet.class));

			m_PacketHandler.put("SSCO", m_VOManagerClass.getMethod("VoCmdHandler_SSCO", Packet.class));
			m_PacketHandler.put("SSCS", m_VOManagerClass.getMethod("VoCmdHandler_SSCS", Packet.class));
			m_PacketHandler.put("SSCN", m_VOManagerClass.getMethod("VoCmdHandler_SSCN", Packet.class));

			m_PacketHandler.put("SRR", m_VOManagerClass.getMethod("VoCmdHandler_SRR", Packet.class));

			m_PacketHandler.put("SCRS", m_VOManagerClass.getMethod("VoCmdHandler_SCRS", Packet.class));

			m_PacketHandler.put("SAX", m_VOManagerClass.getMethod("VoCmdHandler_SAX", Packet.class));

			m_PacketHandler.put("SWS", m_VOManagerClass.getMethod("VoCmdHandler_SWS", Packet.class));

			m_PacketHandler.put("SVA2", m_VOManagerClass.getMethod("VoCmdHandler_SVA2", Packet.class));
			m_PacketHandler.put("SVR2", m_VOManagerClass.getMethod("VoCmdHandler_SVR2", Packet.class));

			m_PacketHandler.put("SAFS", m_VOManagerClass.getMethod("VoCmdHandler_SAFS", Packet.class));
			m_PacketHandler.put("SRFS", m_VOManagerClass.getMethod("VoCmdHandler_SRFS", Packet.class)); 


			m_PacketHandler.put("SAU", m_VOManagerClass.getMethod("VoCmdHandler_SAU", Packet.class));

			m_PacketHandler.put("SAN", m_VOManagerClass.getMethod("VoCmdHandler_SAN", Packet.class));

			m_PacketHandler.put("STU", m_VOManagerClass.getMethod("VoCmdHandler_STU", Packet.class));

			m_PacketHandler.put("SNS", m_VOManagerClass.getMethod("VoCmdHandler_SNS", Packet.class));
			m_PacketHandler.put("SNN", m_VOManagerClass.getMethod("VoCmdHandler_SNN", Packet.class));

			m_PacketHandler.put("SSM", m_VOManagerClass.getMethod("VoCmdHandler_SSM", Packet.class));
			m_PacketHandler.put("SSM2", m_VOManagerClass.getMethod("VoCmdHandler_SSM2", Packet.class));

			m_PacketHandler.put("SMS", m_VOManagerClass.getMethod("VoCmdHandler_SMS", Packet.class));

			m_PacketHandler.put("SOUC", m_VOManagerClass.getMethod("VoCmdHandler_SOUC", Packet.class));

			m_PacketHandler.put("SHGVQTY", m_VOManagerClass.getMethod("VoCmdHandler_SHGVQTY", Packet.class));
			m_PacketHandler.put("SHGFPS", m_VOManagerClass.getMethod("VoCmdHandler_SHGFPS", Packet.class));


			m_PacketHandler.put("MONMODE", m_VOManagerClass.getMethod("VoCmdHandler_MONMODE", Packet.class));
			m_PacketHandler.put("SALIVE2", m_VOManagerClass.getMethod("VoCmdHandler_SALIVE2", Packet.class));

			m_PacketHandler.put("SWM", m_VOManagerClass.getMethod("VoCmdHandler_SWM", Packet.class));
			m_PacketHandler.put("SUCCMIC", m_VOManagerClass.getMethod("VoCmdHandler_SUCCMIC", Packet.class)); 
			m_PacketHandler.put("SMICMUTE", m_VOManagerClass.getMethod("VoCmdHandler_SMICMUTE", Packet.class)); 
			m_PacketHandler.put("SSPKMUTE", m_VOManagerClass.getMethod("VoCmdHandler_SSPKMUTE", Packet.class) );     

			m_PacketHandler.put("SIA", m_VOManagerClass.getMethod("VoCmdHandler_SIA", Packet.class));
			m_PacketHandler.put("SWAR", m_VOManagerClass.getMethod("VoCmdHandler_SWAR", Packet.class));
			m_PacketHandler.put("SWSP", m_VOManagerClass.getMethod("VoCmdHandler_SWSP", Packet.class));
			m_PacketHandler.put("SRCR", m_VOManagerClass.getMethod("VoCmdHandler_SRCR", Packet.class));
			m_PacketHandler.put("SRET", m_VOManagerClass.getMethod("VoCmdHandler_SRET", Packet.class));
			
			m_PacketHandler.put("SDSS", m_VOManagerClass.getMethod("VoCmdHandler_SDSS", Packet.class));
			
			m_PacketHandler.put("SMCCONN", m_VOManagerClass.getMethod("VoCmdHandler_SMCCONN", Packet.class));
			m_PacketHandler.put("SMCCALLING", m_VOManagerClass.getMethod("VoCmdHandler_SMCCALLING", Packet.class));
			m_PacketHandler.put("SMCDISCONN", m_VOManagerClass.getMethod("VoCmdHandler_SMCDISCONN", Packet.class));
			m_PacketHandler.put("SFAILCALL", m_VOManagerClass.getMethod("VoCmdHandler_SFAILCALL", Packet.class)); 
			m_PacketHandler.put("SSIP_STATE_RES", m_VOManagerClass.getMethod("VoCmdHandler_SSIP_STATE_RES", Packet.class));
			m_PacketHandler.put("SSIP_ERROR", m_VOManagerClass.getMethod("VoCmdHandler_SSIP_ERROR", Packet.class));
			
			m_PacketHandler.put("SFUO", m_VOManagerClass.getMethod("VoCmdHandler_SFUO", Packet.class));
			m_PacketHandler.put("SFUN", m_VOManagerClass.getMethod("VoCmdHandler_SFUN", Packet.class));
			m_PacketHandler.put("SFUI", m_VOManagerClass.getMethod("VoCmdHandler_SFUI", Packet.class));
			m_PacketHandler.put("SSFL", m_VOManagerClass.getMethod("VoCmdHandler_SSFL", Packet.class));
			m_PacketHandler.put("SFDO", m_VOManagerClass.getMethod("VoCmdHandler_SFDO", Packet.class));
			m_PacketHandler.put("SFDN", m_VOManagerClass.getMethod("VoCmdHandler_SFDN", Packet.class));
			m_PacketHandler.put("DELINFO", m_VOManagerClass.getMethod("VoCmdHandler_DELINFO", Packet.class));

			m_PacketHandler.put("SSR", m_VOManagerClass.getMethod("VoCmdHandler_SSR", Packet.class));
			m_PacketHandler.put("SSRN", m_VOManagerClass.getMethod("VoCmdHandler_SSRN", Packet.class));
		}
		catch (Exception e)
		{	
			// Failure is only printed: the instance is still built with a partial map, and
			// commands without an entry are parsed but never dispatched.
			e.printStackTrace();
		}
	}

	/**
	 * The first call creates the instance, which also runs the reflective table setup; later calls
	 * return the same object.
	 */
	public static PacketManager getInstance()
	{
		if (m_PacketManager == null)
			m_PacketManager = new PacketManager();
		return m_PacketManager;
	}

	/**
	 * Parses one command and returns a status code of 0, 1, 10 or 20, fixed by the command name
	 * before the packet is parsed. A 1 comes only from commands refused after the conference
	 * closed, and the handler's own outcome never changes the code.
	 */
	public int doCommand(String strCommand)
	{
		// Splits on the backspace character; StringTokenizer skips empty tokens, so an empty
		// string or one made only of separators yields zero tokens and returns 0.
		StringTokenizer st =  new StringTokenizer(strCommand, "\b");

		int nCnt = st.countTokens();
		String[] parsedString = null;
		int nResult = 10;

		if (0 < nCnt)
		{
			// countTokens does not advance the tokenizer, so this yields the same count as above.
			nCnt = st.countTokens();
			// Only the first element is filled and later slots stay null, because each packet
			// re-parses strCommand itself; e.g. "SALIVE2\bH\b3\b1000" gives nCnt 4 and
			// parsedString[0] "SALIVE2".
			parsedString = new String[nCnt];

			parsedString[0] = st.nextToken();
		}
		else
		{
			return 0;
		}

		if (parsedString == null)
		{
			return 0;
		}

		Packet task = null;

		// Names are compared ignoring case, so "srs" enters the same branch as "SRS", but the
		// handler lookup further down is case-sensitive.
		if (parsedString[0].equalsIgnoreCase("OK"))
		{
			return 0;
		}
		else if (parsedString[0].equalsIgnoreCase("SRS"))
		{
			// These six lobby commands return 0 whether or not a packet is built; when
			// Global.g_pVideoOfficeLobby is null, task stays null and the command is dropped
			// without parsing.
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSRS();
			}
		}
		else if (parsedString[0].equalsIgnoreCase("SRG"))
		{
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSRG();
			}
		}
		else if (parsedString[0].equalsIgnoreCase("SRE"))
		{
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSRE();
			}
		}
		else if (parsedString[0].equalsIgnoreCase("SUS"))
		{
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSUS();
			}
		}
		else if (parsedString[0].equalsIgnoreCase("SUG"))
		{
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSUG();
			}
		}
		else if (parsedString[0].equalsIgnoreCase("SUE"))
		{
			nResult = 0;
			if (Global.g_pVideoOfficeLobby != null)
			{
				task = new PacketSUE();
			}
		}

		else if (parsedString[0].equalsIgnoreCase("SPC"))
		{
			// From here to the final else, packets are built regardless of lobby state, and these
			// commands are still handled after the conference is closed.
			nResult = 10;
			task = new PacketSPC();
		}
		else if (parsedString[0].equalsIgnoreCase("SPCR"))
		{
			nResult = 10;
			task = new PacketSPCR();
		}
		else if (parsedString[0].equalsIgnoreCase("SCO"))
		{
			nResult = 10;
			task = new PacketSCO();
		}
		else if (parsedString[0].equalsIgnoreCase("SCN"))
		{
			nResult = 10;
			task = new PacketSCN();
		}
		else if (parsedString[0].equalsIgnoreCase("ASOK"))
		{
			nResult = 0;
			task = new PacketASOK();
		}
		else if (parsedString[0].equalsIgnoreCase("VSOK"))
		{
			nResult = 0;
			task = new PacketVSOK();
		}
		else if (parsedString[0].equalsIgnoreCase("WSOK"))
		{
			nResult = 0;
			task = new PacketWSOK();
		}
		else if (parsedString[0].equalsIgnoreCase("FSOK"))
		{
			nResult = 0;
			task = new PacketFSOK();
		}

		else if (parsedString[0].equalsIgnoreCase("SER"))
		{
			nResult = 10;
			task = new PacketSER();
		}
		else if (parsedString[0].equalsIgnoreCase("SEN"))
		{
			nResult = 10;
			task = new PacketSEN();
		}
		else if (parsedString[0].equalsIgnoreCase("SOUC"))
		{
			nResult = 10;
			task = new PacketSOUC();
		}
		else if (parsedString[0].equalsIgnoreCase("SMR"))
		{
			nResult = 10;
			task = new PacketSMR();
		}
		else if (parsedString[0].equalsIgnoreCase("SMN"))
		{
			nResult = 10;
			task = new PacketSMN();
		}
		else if (parsedString[0].equalsIgnoreCase("SNS"))
		{
			nResult = 10;
			task = new PacketSNS();
		}
		else if (parsedString[0].equalsIgnoreCase("SASD"))
		{
			// SASD and SANR are answered with 0 but never parsed or dispatched.
			return 0;
		}
		else if (parsedString[0].equalsIgnoreCase("SANR"))
		{
			return 0;
		}
		else if (parsedString[0].equalsIgnoreCase("SALIVE2"))
		{
			nResult = 0;
			task = new PacketSALIVE2();
		}
		else if (parsedString[0].equalsIgnoreCase("SWM"))
		{
			nResult = 0;
			task = new PacketSWM();
		}
		else if (parsedString[0].equalsIgnoreCase("SUCCMIC"))
		{
			nResult = 0;
			task = new PacketSUCCMIC();
		}		
		else if (parsedString[0].equalsIgnoreCase("SMICMUTE"))
		{
			nResult = 0;
			task = new PacketSMICMUTE();
		}
		else if (parsedString[0].equalsIgnoreCase("SSPKMUTE"))
		{
			nResult = 0;
			task = new PacketSSPKMUTE();
		}
		else
		{
			// once the conference is closed, the remaining commands are rejected
			if (Global.g_bConfClose)
			{
				// Any other name, known or not, is logged and answered with 1 while closed; e.g.
				// SUA returns 1 here instead of the 0 its branch would give.
				VOALogger.error("PacketManager", "doCommand", "Invalid Message " + parsedString[0]);
				return 1;
			}

			if (parsedString[0].equalsIgnoreCase("SUA"))
			{
				nResult = 0;
				task = new PacketSUA();
			}
			else if (parsedString[0].equalsIgnoreCase("SOU"))
			{
				nResult = 0;
				task = new PacketSOU();
			}
			else if (parsedString[0].equalsIgnoreCase("SBU"))
			{
				nResult = 10;
				task = new PacketSBU();
			} 
			else if (parsedString[0].equalsIgnoreCase("SFAE"))
			{
				nResult = 10;
				task = new PacketSFAE();
			}

			else if (parsedString[0].equalsIgnoreCase("SENDTIME"))
			{
				nResult = 10;
				task = new PacketSENDTIME();
			}
			else if (parsedString[0].equalsIgnoreCase("SENDALERT"))
			{
				nResult = 10;
				task = new PacketSENDALERT();
			} 
			else if (parsedString[0].equalsIgnoreCase("SFEEBHE"))
			{
				nResult = 10;
				task = new PacketSFEEBHE();
			}

			else if (parsedString[0].equalsIgnoreCase("SCL"))
			{
				nResult = 10;
				task = new PacketSCL(); 
			}


			else if (parsedString[0].equalsIgnoreCase("SSCO"))
			{
				nResult = 10;
				task = new PacketSSCO(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SSCS"))
			{
				nResult = 10;
				task = new PacketSSCS(); 
			}

			else if (parsedString[0].equalsIgnoreCase("SSCN"))
			{
				nResult = 10;
				task = new PacketSSCN(); 
			}

			else if (parsedString[0].equalsIgnoreCase("SRR"))
			{
				nResult = 10;
				task = new PacketSRR(); 
			}

			else if (parsedString[0].equalsIgnoreCase("STU"))
			{
				nResult = 10;
				task = new PacketSTU(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SSM"))
			{
				nResult = 10;
				task = new PacketSSM(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SSM2"))
			{
				nResult = 10;
				task = new PacketSSM2(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SWS"))
			{
				// SWS is the only command whose code is 20.
				nResult = 20;
				task = new PacketSWS(); 
			}

			else if (parsedString[0].equalsIgnoreCase("SVA2"))
			{
				nResult = 10;
				task = new PacketSVA2(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SVR2"))
			{
				nResult = 10;
				task = new PacketSVR2(); 

			}
			else if (parsedString[0].equalsIgnoreCase("SAFS"))
			{
				nResult = 10;
				task = new PacketSAFS(); 

			}
			else if (parsedString[0].equalsIgnoreCase("SRFS"))
			{
				nResult = 10;
				task = new PacketSRFS(); 

			}

			else if (parsedString[0].equalsIgnoreCase("CNS"))
			{
				// CNS has no entry in m_PacketHandler, so its packet is parsed by update but no
				// handler is invoked.
				nResult = 10;
				task = new PacketCNS(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SNN"))
			{
				nResult = 10;
				task = new PacketSNN(); 
			}

			else if (parsedString[0].equalsIgnoreCase("CMP"))
			{
				// CMP likewise has no handler entry and is parsed only.
				nResult = 10;
				task = new PacketCMP(); 
			}
			
			
			else if (parsedString[0].equalsIgnoreCase("SAU"))
			{
				nResult = 10;
				task = new PacketSAU(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SAN"))
			{
				nResult = 10;
				task = new PacketSAN(); 
			}
			
			else if (parsedString[0].equalsIgnoreCase("SMS"))
			{
				nResult = 10;
				task = new PacketSMS(); 
			}
			
			else if (parsedString[0].equalsIgnoreCase("SCRS"))
			{
				nResult = 10;
				task = new PacketSCRS(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SAX"))
			{
				nResult = 10;
				task = new PacketSAX(); 
			}
			
			else if (parsedString[0].equalsIgnoreCase("SHGVQTY"))
			{
				nResult = 10;
				task = new PacketSHGVQTY(); 
			}
			
			else if (parsedString[0].equalsIgnoreCase("SHGFPS"))
			{
				nResult = 10;
				task = new PacketSHGFPS(); 
			}
			else if (parsedString[0].equalsIgnoreCase("MONMODE"))
			{
				nResult = 10;
				task = new PacketMONMODE(); 
			}
			else if (parsedString[0].equalsIgnoreCase("SIA"))
			{
				nResult = 10;
				task = new PacketSIA();
			}
			else if (parsedString[0].equalsIgnoreCase("SWAR"))
			{
				nResult = 10;
				task = new PacketSWAR();
			}
			else if (parsedString[0].equalsIgnoreCase("SWSP"))
			{
				nResult = 10;
				task = new PacketSWSP();
			}
			else if (parsedString[0].equalsIgnoreCase("SRCR"))
			{
				nResult = 10;
				task = new PacketSRCR();
			}
			else if (parsedString[0].equalsIgnoreCase("SRET"))
			{
				nResult = 10;
				task = new PacketSRET();
			}
			else if (parsedString[0].equalsIgnoreCase("SDSS"))
			{
				nResult = 10;
				task = new PacketSDSS();
			}
			else if (parsedString[0].equalsIgnoreCase("SMCCONN"))
			{
				nResult = 10;
				task = new PacketSMCCONN();
			}
			else if (parsedString[0].equalsIgnoreCase("SMCCALLING"))
			{
				nResult = 10;
				task = new PacketSMCCALLING();
			}
			else if (parsedString[0].equalsIgnoreCase("SMCDISCONN"))
			{
				nResult = 10;
				task = new PacketSMCDISCONN();
			}
			else if (parsedString[0].equalsIgnoreCase("SFAILCALL"))
			{
				nResult = 10;
				task = new PacketSFAILCALL();
			}
			else if (parsedString[0].equalsIgnoreCase("SSIP_STATE_RES"))
			{
				nResult = 10;
				task = new PacketSSIP_STATE_RES();
			}
			else if (parsedString[0].equalsIgnoreCase("SSIP_ERROR"))
			{
				nResult = 10;
				task = new PacketSSIP_ERROR();
			}
			else if (parsedString[0].equalsIgnoreCase("SFUO"))
			{
				nResult = 10;
				task = new PacketSFUO();
			}
			else if (parsedString[0].equalsIgnoreCase("SFUN"))
			{
				nResult = 10;
				task = new PacketSFUN();
			}
			
			else if (parsedString[0].equalsIgnoreCase("SFUI"))
			{
				nResult = 10;
				task = new PacketSFUI();
			}
			else if (parsedString[0].equalsIgnoreCase("SSFL"))
			{
				nResult = 10;
				task = new PacketSSFL();
			}
			else if (parsedString[0].equalsIgnoreCase("SFDO"))
			{
				nResult = 10;
				task = new PacketSFDO();
			}
			else if (parsedString[0].equalsIgnoreCase("SFDN"))
			{
				nResult = 10;
				task = new PacketSFDN();
			}
			else if (parsedString[0].equalsIgnoreCase("DELINFO"))
			{
				nResult = 10;
				task = new PacketDELINFO();
			}
			
			else if (parsedString[0].equalsIgnoreCase("SSR"))
			{
				nResult = 10;
				task = new PacketSSR();
			}
			else if (parsedString[0].equalsIgnoreCase("SSRN"))
			{
				nResult = 10;
				task = new PacketSSRN();
			}
			else
			{	
				// Unknown names while the conference is open are ignored with 0 and not logged.
				return 0;
			}
		}

		// Reached only for the six lobby commands without a lobby; every other branch assigns a
		// packet or returns.
		if (task == null)
			return nResult;

		try {
			// update receives the full raw string and parses its own fields; dispatch happens only
			// when it returns true.
			if (task.update(strCommand))
			{
				// Lookup uses the name exactly as received, so a lower-case spelling matched above
				// is parsed but finds no entry.
				if (m_PacketHandler.containsKey(parsedString[0]))
				{
					try {
						// With no manager object, the parsed packet is discarded and m_strLastCmd
						// stays unchanged.
						if (Global.g_pVOManager != null)
						{
							// Reflective call on the manager instance; an exception thrown inside
							// the handler arrives wrapped in InvocationTargetException and is
							// caught below.
							m_PacketHandler.get(parsedString[0]).invoke(Global.g_pVOManager, task);
							// Recorded only after the handler returned normally, since a throw
							// skips this line.
							Global.g_pVOManager.m_strLastCmd = parsedString[0]; 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			
		} catch (Exception e) {
			// A throw from update is only printed; the status chosen earlier is still returned.
			e.printStackTrace();
		}
		// E.g. "SALIVE2\bH\b3\b1000": the branch sets 0, PacketSALIVE2 parses four fields,
		// VoCmdHandler_SALIVE2 runs, m_strLastCmd becomes "SALIVE2", and 0 is returned.
		return nResult;
	}

	/**
	 * Returns the same buffer for the lifetime of the singleton.
	 */
	public CmdSocketRingBuffer getCmdSocketBuffer() { return m_CmdSocketBuffer; }
}
