# Stand-in for the home monitoring service that the app talks to. The real service commands alarm
# panels, cameras and smart plugs; this one only keeps their state in memory, starting from
# data.json, so that what a set-call changes shows in a later read.
#
# HTTPS on 127.0.0.1:443 with the certificate and key in server.pem (the app's trust store,
# src/main/res/raw/bcomapi_dorlario_com.bks, holds that certificate). The service's host names
# resolve to 127.0.0.1 through the hosts file beside this one. The recordings' content is served at
# /media/<RecordedImageNo>.mp4: recording.mp4, a one-second solid-colour placeholder, for each.
# truststore.jks (password stand-in) holds the certificate for the tests' JVM, whose own
# HttpsURLConnection (MediaPlayerView's download) uses the JVM's default trust.
# Start: python3 stubs/server.py (as root, for port 443). Python 3 standard library only.

import base64
import copy
import json
import os
import re
import ssl
import sys
import threading
import time
import uuid
import xml.etree.ElementTree as ET
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOST, PORT = "127.0.0.1", 443
PREFIX = re.compile(r"^/service\.svc/users/([^/]+)(/.*)?$", re.IGNORECASE)
MEDIA = re.compile(r"^/media/([0-9]+)\.mp4$", re.IGNORECASE)

LOCK = threading.Lock()
ACCOUNTS = {}  # user name -> account from data.json, with its state
FAILING = []  # for the tests: path parts whose next call fails once, as in an outage
EMPTY = []  # for the tests: path parts whose next call answers an empty array once


def ms_date(ms):
	return "/Date(%d)/" % ms


def date_ms(value):
	return int(value[6:19])


def load_data():
	with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
		data = json.load(f)
	now_ms = int(time.time() * 1000)
	for account in data["accounts"]:
		for prop in account["properties"]:
			# times in the data are minutes before the server started
			for key, field in (("history", "EventDateTime"), ("activeAlarms", "EventDateTime"),
					("recordedMedia", "ImageDate")):
				for item in prop[key]:
					item[field] = ms_date(now_ms - item.pop("MinutesAgo") * 60000)
		ACCOUNTS[account["user"]["UserName"]] = account


def all_media():
	return [m for a in ACCOUNTS.values() for p in a["properties"] for m in p["recordedMedia"]]


def next_image_no():
	return 1 + max([m["RecordedImageNo"] for m in all_media()] + [0])


class Reply(Exception):
	def __init__(self, status, body):
		self.status, self.body = status, body


def fail(status, message):
	raise Reply(status, {"Message": message})


def find(items, key, value, what):
	for item in items:
		if str(item[key]).lower() == str(value).lower():
			return item
	fail(404, what + " not found")


def property_of(account, pid):
	for prop in account["properties"]:
		if prop["property"]["PropertyID"] == pid:
			return prop
	fail(404, "Property not found")


def parse_local(text, name):
	try:
		return int(datetime.strptime(text, "%Y-%m-%dT%H:%M:%S").timestamp() * 1000)
	except ValueError:
		fail(400, name + " must be yyyy-MM-ddTHH:mm:ss")


# Each handler gets (account, query, body, *path groups) and returns what to send with 200.

def user_details(account, q, body):
	return account["user"]


def properties(account, q, body):
	return [p["property"] for p in account["properties"]]


def set_property(account, q, body, pid):
	prop = property_of(account, pid)
	try:
		root = ET.fromstring(body)
	except ET.ParseError:
		fail(400, "Body is not XML")
	value = None
	for el in root.iter():
		if el.tag.split("}")[-1] == "CamerasArmed":
			value = (el.text or "").strip().lower()
	if value not in ("true", "false"):
		fail(400, "CamerasArmed must be true or false")
	prop["property"]["CamerasArmed"] = value == "true"
	return prop["property"]


def services(account, q, body, pid):
	return property_of(account, pid)["services"]


def alarm_panels(account, q, body, pid):
	return property_of(account, pid)["alarmPanels"]


def put_alarm_state(account, q, body, pid):
	panels = property_of(account, pid)["alarmPanels"]
	if not panels:
		fail(404, "Alarm panel not found")
	panel = panels[-1]
	try:
		sent = json.loads(body)
		status, siren = sent.get("PanelStatus"), sent.get("SirenAlarmLength")
		status = None if status is None else int(status)
		siren = None if siren is None else int(siren)
	except (ValueError, TypeError, AttributeError):
		fail(400, "Body must be a JSON object with PanelStatus or SirenAlarmLength")
	if status is None and siren is None:
		fail(400, "Body must hold PanelStatus or SirenAlarmLength")
	if status is not None:
		if status not in (0, 1, 2):
			fail(400, "PanelStatus must be 0, 1 or 2")
		panel["PanelStatus"] = status
	if siren is not None:
		panel["SirenAlarmLength"] = str(siren)
	return panel


def active_alarms(account, q, body, pid, sid):
	alarms = property_of(account, pid)["activeAlarms"]
	return [a for a in alarms if sid == "0" or a.get("ServiceID") == sid]


def respond_to_alarm(account, q, body, pid, alarm_no):
	prop = property_of(account, pid)
	alarm = find(prop["activeAlarms"], "AlarmNo", alarm_no, "Active alarm")
	prop["activeAlarms"].remove(alarm)
	return {"AlarmNo": alarm["AlarmNo"], "ActiveAlarmStatus": "Responded"}


def alarm_media_devices(account, q, body, pid, alarm_no, event_seq=None):
	return [d for d in property_of(account, pid)["alarmMediaDevices"] if d["AlarmNo"] == alarm_no
			and (event_seq is None or d["EventSeq"] == event_seq)]


def cameras(account, q, body, pid):
	return property_of(account, pid)["cameras"]


def motion_detection(account, q, body, pid, seq, state, action):
	camera = find(property_of(account, pid)["cameras"], "DeviceSeq", seq, "Camera")
	camera["MotionDetectionEnabled"] = action.lower() == "enable"
	return camera


def history(account, q, body, pid, sid):
	events = [e for e in property_of(account, pid)["history"] if sid == "0" or e["ServiceID"] == sid]
	if "dateFrom" in q:
		start = parse_local(q["dateFrom"], "dateFrom")
		events = [e for e in events if date_ms(e["EventDateTime"]) >= start]
	if "dateTo" in q:
		end = parse_local(q["dateTo"], "dateTo") + 999
		events = [e for e in events if date_ms(e["EventDateTime"]) <= end]
	events = sorted(events, key=lambda e: date_ms(e["EventDateTime"]), reverse=True)
	if q.get("maxresults", "").isdigit():
		events = events[:int(q["maxresults"])]
	# the service answers an array of arrays: here one inner array per local calendar day
	days = []
	for e in events:
		day = time.localtime(date_ms(e["EventDateTime"]) / 1000)[:3]
		if not days or days[-1][0] != day:
			days.append((day, []))
		days[-1][1].append(e)
	return [group for _, group in days]


def recorded_media(account, q, body, pid):
	media = property_of(account, pid)["recordedMedia"]
	return sorted(media, key=lambda m: date_ms(m["ImageDate"]), reverse=True)


def video(account, q, body, pid, seq, no):
	prop = property_of(account, pid)
	for m in prop["recordedMedia"]:
		if m["DeviceSeq"] == seq and str(m["RecordedImageNo"]) == no:
			return {"Fname": "%s.mp4" % no, "URL": "https://api.vendor.example/media/%s.mp4" % no,
					"DeviceSeq": seq, "RecordedImageNo": m["RecordedImageNo"]}
	fail(404, "Recording not found")


def media_capture(account, q, body, pid, seq):
	prop = property_of(account, pid)
	camera = find(prop["cameras"], "DeviceSeq", seq, "Camera")
	media = {"DeviceSeq": str(camera["DeviceSeq"]), "DevicePosition": camera["DevicePosition"],
			"RecordedImageNo": next_image_no(), "AlarmNo": 0, "ImageDate": ms_date(int(time.time() * 1000))}
	prop["recordedMedia"].append(media)
	return media


def live_stream(account, q, body, pid, seq, a, b):
	camera = find(property_of(account, pid)["cameras"], "DeviceSeq", seq, "Camera")
	return {"AuthToken": uuid.uuid4().hex, "StreamName": "%s-cam%s" % (pid, camera["DeviceSeq"]),
			"StreamingServerAddress": "stream.vendor.example"}


def stop_live_stream(account, q, body, pid, seq, a, b):
	camera = find(property_of(account, pid)["cameras"], "DeviceSeq", seq, "Camera")
	return {"StreamName": "%s-cam%s" % (pid, camera["DeviceSeq"]), "Stopped": True}


def panel_zones(account, pid, seq):
	prop = property_of(account, pid)
	if not any(str(p["DeviceSeq"]) == seq for p in prop["alarmPanels"]):
		return []
	return prop["zones"]


def zones(account, q, body, pid, seq):
	return panel_zones(account, pid, seq)


def plug(account, pid, seq, zone_no):
	zone = find(panel_zones(account, pid, seq), "PropertyZoneNo", zone_no, "Zone")
	if zone["SensorType"] != "29":
		fail(404, "Zone is not a smart plug")
	return zone


def current_usage(account, q, body, pid, seq, zone_no):
	return {"PropertyZoneNo": zone_no, "PowerStatus": plug(account, pid, seq, zone_no)["PowerStatus"]}


def set_plug(account, q, body, pid, seq, zone_no, value):
	zone = plug(account, pid, seq, zone_no)
	if value not in ("0", "1"):
		fail(400, "Setting must be 0 or 1")
	zone["PowerStatus"] = "true" if value == "1" else "false"
	return {"PropertyZoneNo": zone_no, "PowerStatus": zone["PowerStatus"]}


P = "/properties/([^/]+)"
D = P + "/devices/([^/]+)"
ROUTES = [(method, re.compile("^" + path + "$", re.IGNORECASE), handler) for method, path, handler in [
	("GET", "", user_details),
	("GET", "/properties", properties),
	("PUT", P, set_property),
	("GET", P + "/services", services),
	("GET", P + "/devices/alarmpanels", alarm_panels),
	("PUT", P + "/devices/alarmpanel", put_alarm_state),
	("GET", P + "/services/([^/]+)/activealarm", active_alarms),
	("GET", P + "/respondtoalarm/([^/]+)", respond_to_alarm),
	("GET", P + "/devices/alarmmediadevices/([^/]+)", alarm_media_devices),
	("GET", P + "/devices/alarmmediadevices/([^/]+)/event/([^/]+)", alarm_media_devices),
	("GET", P + "/devices/cameras", cameras),
	("GET", D + "/armdisarm/([^/]+)/(enable|disable)motiondetection", motion_detection),
	("GET", P + "/services/([^/]+)/history", history),
	("GET", P + "/recordedmedia", recorded_media),
	("GET", D + "/recordedmedia/([^/]+)", video),
	("GET", D + "/mediacapture", media_capture),
	("GET", D + "/livestream/([^/]+)/([^/]+)", live_stream),
	("GET", D + "/stoplivestream/([^/]+)/([^/]+)", stop_live_stream),
	("GET", D + "/zones", zones),
	("GET", D + "/zones/([^/]+)/currentusage", current_usage),
	("GET", D + "/channels/([^/]+)/setting/([^/]+)/automationsettings", set_plug),
]]


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"
	server_version = "MonitoringStandIn/1.0"

	def do_GET(self):
		self.handle_call("GET")

	def do_PUT(self):
		self.handle_call("PUT")

	def do_POST(self):
		self.handle_call("POST")

	def do_DELETE(self):
		self.handle_call("DELETE")

	def handle_call(self, method):
		length = int(self.headers.get("Content-Length") or 0)
		body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
		try:
			status, result = 200, self.answer(method, body)
		except Reply as r:
			status, result = r.status, r.body
		except Exception as e:  # a fault of the stand-in still answers one line of JSON
			self.log_error("%s: %r", type(e).__name__, e)
			status, result = 500, {"Message": "Internal error"}
		if isinstance(result, bytes):
			data, kind = result, "video/mp4"
		else:
			data, kind = (json.dumps(result, separators=(",", ":")) + "\n").encode("utf-8"), "application/json"
		self.send_response(status)
		if status == 401:
			self.send_header("WWW-Authenticate", 'Basic realm="monitoring"')
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def answer(self, method, body):
		url = urlsplit(self.path)
		path = url.path.rstrip("/")
		query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		if path == "/stand-in/reset":  # for the tests: back to the data file's state
			with LOCK:
				ACCOUNTS.clear()
				FAILING.clear()
				EMPTY.clear()
				load_data()
			return {"Reset": True}
		if path == "/stand-in/fail":  # for the tests: the next call whose path holds ?path= answers 503
			with LOCK:
				FAILING.append(query.get("path", "").lower())
			return {"Failing": query.get("path", "")}
		if path == "/stand-in/empty":  # for the tests: the next call whose path holds ?path= answers []
			with LOCK:
				EMPTY.append(query.get("path", "").lower())
			return {"Empty": query.get("path", "")}
		media = MEDIA.match(path)
		if media and method == "GET":
			# a recording's content, at the address that video() hands out, fetched with no
			# credentials; the stand-in has no camera, so recording.mp4 stands in for every one
			with LOCK:
				if not any(str(m["RecordedImageNo"]) == media.group(1) for m in all_media()):
					fail(404, "Recording not found")
			with open(os.path.join(HERE, "recording.mp4"), "rb") as f:
				return f.read()
		match = PREFIX.match(path)
		if not match:
			fail(404, "No such resource")
		user, rest = unquote(match.group(1)), match.group(2) or ""
		with LOCK:
			account = self.authorised_account(user)
			for part in FAILING:
				if part in rest.lower():
					FAILING.remove(part)
					fail(503, "Service unavailable")
			for part in EMPTY:
				if part in rest.lower():
					EMPTY.remove(part)
					return []
			for route_method, pattern, handler in ROUTES:
				found = pattern.match(rest)
				if found:
					if route_method != method:
						continue
					return copy.deepcopy(handler(account, query, body, *found.groups()))
			if any(p.match(rest) for _, p, _ in ROUTES):
				fail(405, "Method not allowed")
			fail(404, "No such resource")

	def authorised_account(self, user):
		header = self.headers.get("Authorization") or ""
		try:
			name, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
		except (ValueError, UnicodeDecodeError):
			name = password = None
		account = ACCOUNTS.get(name) if header[:6].lower() == "basic " else None
		if account is None or account["password"] != password or name != user:
			fail(401, "Unauthorized")
		return account


class Server(ThreadingHTTPServer):
	def handle_error(self, request, client_address):
		error = sys.exc_info()[1]
		if isinstance(error, OSError):  # a failed handshake or a dropped connection
			print("%s: %s" % (client_address[0], error), file=sys.stderr)
		else:
			super().handle_error(request, client_address)


def main():
	load_data()
	context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	context.load_cert_chain(os.path.join(HERE, "server.pem"))
	try:
		server = Server((HOST, PORT), Handler)
	except OSError as e:
		sys.exit("cannot listen on %s:%d: %s" % (HOST, PORT, e))
	# the handshake runs in the request's own thread, not in the accepting one
	server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
	print("monitoring stand-in on https://%s:%d (%d accounts)" % (HOST, PORT, len(ACCOUNTS)), flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass
	finally:
		server.server_close()


if __name__ == "__main__":
	main()
