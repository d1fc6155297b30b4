#!/usr/bin/env python3
"""Stand-in for the mailbox service that EPC's MailBoxFeign calls: not the real service.

POST /param/listSystemParam with {"type": N} answers {"data": [...]} with the system parameters of
that type from a JSON data file (argument 1, default system-params.json beside this file), on port
8091 (argument 2).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "system-params.json")
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8091


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/param/listSystemParam":
            self.send_error(404)
            return
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        with open(DATA) as f:
            params = [p for p in json.load(f) if p.get("type") == request.get("type")]
        body = json.dumps({"data": params}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
