package com.elvarix.socket;

import static org.junit.Assert.*;

import com.elvarix.bean.InvDetailInfo;
import com.elvarix.bean.InvMonitorData;
import com.elvarix.bean.MonAcpowerData;
import com.elvarix.bean.StationBasicInfo;
import com.elvarix.bean.StationDetailInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PortalStandIn;

/** Drives the app's ClientSocketTreat against the portal stand-in (stubs/) on a data file of its own. */
public class ClientSocketTreatStandInTest {
	/**
	 * Today, yesterday and the same day a year earlier, fixed once when the class loads; the
	 * file's "today" and "today-1" readings fall on D and Y.
	 */
	static final LocalDate D = LocalDate.now(), Y = D.minusDays(1), LY = D.minusYears(1);
	/**
	 * False only when today is the first of a month, which puts yesterday's reading in the
	 * previous month's slot.
	 */
	static final boolean SAME_MONTH = YearMonth.from(D).equals(YearMonth.from(Y));
	static PortalStandIn server;
	static Path data;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempFile("portal-data", ".txt");
		data.toFile().deleteOnExit();
		// Alpha owns both inverters and all readings, while Bare has none. INV1's energy is 1.25 +
		// 2 + 3 + 4 = 10.25, Alpha's total adds INV2's 0.5 for 10.75, and today's energy is 1.25 +
		// 2 + 0.5 = 3.75.
		Files.writeString(data, String.join("\n",
				"user|ann@test|secret|Alpha,Bare", "user|idle@test|pw|",
				"station|Alpha|0.5|2|1 Test Road|10|32|8|Sam|123|21 C|SUNNY|0.9|0.03|0.4|0.27",
				"station|Bare|0.1|4|Nowhere|1|null|0|Al|9|5 C|RAIN|1|1|1|1",
				"inverter|INV1|Alpha|5000|1|East|1|F1|M1|Maker|A1|B1|0|3,40",
				"inverter|INV2|Alpha|3K|0|West|2|F2|M2|Maker|A2|B2|2|-",
				"reading|today 09:00|INV1|1000|1.25|30", "reading|today 10:00|INV1|2000|2|35",
				"reading|today 10:00|INV2|600|0.5|40", "reading|today-1 12:00|INV1|3000|3|20",
				"reading|" + LY + " 12:00|INV1|800|4|10"));
		server = PortalStandIn.start(data);
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	/**
	 * Polls every 50 ms, at most 100 times (about 5 s), until the client's state is 0 or 5. It
	 * then fails unless the state ended at 0, which these tests treat as a reply received.
	 */
	static ClientSocketTreat await(ClientSocketTreat t) throws InterruptedException {
		for (int i = 0; i < 100 && t.datatreat.getIstate() != 0 && t.datatreat.getIstate() != 5; i++)
			Thread.sleep(50);
		assertEquals("reply received", 0, t.datatreat.getIstate());
		return t;
	}

	@Test
	public void login() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_login("ann@test", "secret");
		List<StationBasicInfo> list = await(t).TransReceiveLogin();
		assertEquals(2, list.size());
		StationBasicInfo a = list.get(0), b = list.get(1);
		assertEquals("Alpha", a.getName());
		assertEquals(0.5, a.getStationprice(), 1e-9);
		// 10.75 counts every Alpha reading; 3.75 counts only today's readings.
		assertEquals(10.75, a.getStationsumpower(), 1e-9);
		assertEquals(3.75, a.getStationtodaypower(), 1e-9);
		assertEquals(2, a.getIncomestyle());
		// Bare has no inverters, so no reading counts toward it.
		assertEquals(0.0, b.getStationsumpower(), 1e-9);
		assertEquals(4, b.getIncomestyle());
		t.SendData_login("ann@test", "wrong");
		// A rejected login and a login with no stations both decode to null; only loginstate tells
		// them apart, 0 here and 1 below.
		assertNull(await(t).TransReceiveLogin());
		assertEquals("255: wrong password", 0, t.loginstate);
		t.SendData_login("idle@test", "pw");
		assertNull(await(t).TransReceiveLogin());
		assertEquals("0: no station list", 1, t.loginstate);
	}

	@Test
	public void stationDetail() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectstation("Alpha");
		StationDetailInfo s = await(t).TransReceiveStationDetail();
		assertEquals(2, s.getM_invinfo().size());
		// Inverters come in file order, INV1 then INV2; INV1's 10.25 leaves out INV2's 0.5.
		assertEquals(10.25, s.getM_invinfo().get(0).getSumpower(), 1e-9);
		assertEquals(2, s.getM_invinfo().get(1).getCommstate());
		assertEquals(10.75, s.getSumpower(), 1e-9);
		// The newest readings are today's at 10:00, where INV1's 2000 W and INV2's 600 W add up to
		// 2600.
		assertEquals(D + " 10:00:00", s.getNewtime());
		assertEquals(2600, s.getNewpower(), 1e-9);
		// The income is 10.75 × 0.5 = 5.375, rounded half up to two decimals.
		assertEquals("5.38", s.getSumprice());
		assertEquals(32, s.getWeapic());
		// Hour 10 holds 2 + 0.5 = 2.5.
		assertEquals(2.5, s.daypowerlist.get(10), 1e-9);
		assertEquals(3.75, s.monthpowerlist.get(D.getDayOfMonth() - 1), 1e-9);
		// This month's slot holds today's 3.75, plus yesterday's 3 when yesterday is in the same
		// month; last year's reading lies outside this year.
		assertEquals(3.75 + (SAME_MONTH ? 3 : 0), s.yearpowerlist.get(D.getMonthValue() - 1), 1e-9);
		t.SendData_selectstation("Bare");
		s = await(t).TransReceiveStationDetail();
		assertEquals("Bare", s.getStationname());
		assertNull("status 2: no inverter list", s.getM_invinfo());
		assertEquals("weather code null: the default picture", 3200, s.getWeapic());
		t.SendData_selectstation("Nope");
		assertNull(await(t).TransReceiveStationDetail());
	}

	@Test
	public void stationYear() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectYearstation("Alpha", D.getYear(), D.getMonthValue(), D.getDayOfMonth());
		List<Double> v = await(t).TransReceiveStationYearData();
		// 67 values: 12 months, then 31 days, then 24 hours, so day slots start at index 12 and
		// hour slots at index 43.
		assertEquals(67, v.size());
		assertEquals(3.75, v.get(12 + D.getDayOfMonth() - 1), 1e-9);
		// Index 43 + 9 is hour 9, which holds INV1's 1.25.
		assertEquals(1.25, v.get(43 + 9), 1e-9);
		// Two days back has no readings, so the reply leaves out the 24 hour values.
		LocalDate empty = D.minusDays(2);
		t.SendData_selectYearstation("Alpha", empty.getYear(), empty.getMonthValue(), empty.getDayOfMonth());
		assertEquals("status 3: day without data", 43, await(t).TransReceiveStationYearData().size());
	}

	@Test
	public void stationMonth() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectMonthstation("Alpha", LY.getYear(), LY.getMonthValue());
		List<Double> v = await(t).TransReceiveStationMonthData();
		// The reply always has 31 day slots, whatever the month's length.
		assertEquals(31, v.size());
		assertEquals(4.0, v.get(LY.getDayOfMonth() - 1), 1e-9);
		// The sum proves that last year's month holds only the one reading.
		assertEquals(4.0, v.stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
	}

	@Test
	public void inverterInfo() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectInverter("INV1");
		InvDetailInfo i = await(t).TransReceiveInvInfo();
		assertEquals(10.25, i.getSumpower(), 1e-9);
		// Four distinct hours have energy: today at 9:00 and at 10:00, yesterday at 12:00, and
		// last year's day at 12:00.
		assertEquals(4, i.getSumhour());
		assertEquals(D + " 10:00:00", i.getNewupdatetime());
		assertEquals(35, i.getTemp(), 1e-9);
		assertEquals(2000, i.getAcpower(), 1e-9);
		// Fault code 3 sets the fourth character of the first fault text; code 40 is 32 + 8, so it
		// sets the ninth character of the second.
		assertEquals("00010000000000000000000000000000", i.getError1());
		assertEquals("00000000100000000000000000000000", i.getError2());
		// Today's INV1 energy is 1.25 + 2.
		assertEquals(3.25, i.expmondata.get(D.getDayOfMonth() - 1), 1e-9);
		assertEquals(2, i.nowdaydata.size());
		// Samples come oldest first.
		assertEquals("09:00", i.nowdaydata.get(0).mondatatime);
		assertEquals(1000, i.nowdaydata.get(0).mondatavalue, 1e-9);
		t.SendData_selectInverter("NOPE");
		assertNull(await(t).TransReceiveInvInfo());
	}

	@Test
	public void aReplySplitIntoDatagramsIsJoined() throws Exception {
		String before = Files.readString(data);
		Files.writeString(data, before + "\nnetwork|0|50");
		try {
			ClientSocketTreat t = new ClientSocketTreat();
			t.SendData_selectInverter("INV1");
			assertEquals(10.25, await(t).TransReceiveInvInfo().getSumpower(), 1e-9);
		} finally {
			// Restoring the file in finally keeps the split replies out of the other tests, which
			// share the same server.
			Files.writeString(data, before);
		}
	}

	@Test
	public void inverterMonth() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectMonthInverter("INV1", D.getYear(), D.getMonthValue(), D.getDayOfMonth());
		InvMonitorData m = await(t).TransReceiveInverterMonthData();
		assertEquals(3.25, m.monthdata.get(D.getDayOfMonth() - 1), 1e-9);
		// daydata holds INV1's two samples from today.
		assertEquals(2, m.daydata.size());
	}

	@Test
	public void inverterYear() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectYearInverter("INV1", Y.getYear(), Y.getMonthValue(), Y.getDayOfMonth());
		InvMonitorData m = await(t).TransReceiveInverterYearData();
		// Y's month holds yesterday's 3, plus today's 3.25 when both days fall in the same month.
		assertEquals(3 + (SAME_MONTH ? 3.25 : 0), m.yeardata.get(Y.getMonthValue() - 1), 1e-9);
		assertEquals(3.0, m.monthdata.get(Y.getDayOfMonth() - 1), 1e-9);
		MonAcpowerData sample = m.daydata.get(0);
		assertEquals("12:00", sample.mondatatime);
		assertEquals(3000, sample.mondatavalue, 1e-9);
	}

	@Test
	public void inverterDay() throws Exception {
		ClientSocketTreat t = new ClientSocketTreat();
		t.SendData_selectDayInverter("INV1", D.getYear(), D.getMonthValue(), D.getDayOfMonth());
		List<MonAcpowerData> day = await(t).TransReceiveInverterDayData();
		assertEquals(2, day.size());
		assertEquals(2000, day.get(1).mondatavalue, 1e-9);
		// INV1 has no readings on that day, so the reply carries zero samples.
		t.SendData_selectDayInverter("INV1", 2000, 1, 1);
		assertNull("0 samples: no data", await(t).TransReceiveInverterDayData());
	}
}
