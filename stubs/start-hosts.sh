#!/usr/bin/env bash
# Starts the hosts EPC runs against: Debian's ActiveMQ broker on tcp://127.0.0.1:61616 (installed
# if missing) and the mailbox stand-in (mailbox.py) on http://127.0.0.1:8091, then waits until both
# listen. An optional argument is the stand-in's data file.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
if ! dpkg -s activemq >/dev/null 2>&1; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q activemq
fi
ln -sfn ../instances-available/main /etc/activemq/instances-enabled/main
chown -R activemq /var/lib/activemq/data
listens() { (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
listens 61616 || /etc/init.d/activemq start
listens 8091 || nohup python3 "$here/mailbox.py" "${1:-$here/system-params.json}" > /tmp/mailbox.log 2>&1 &
for port in 61616 8091; do
	for i in $(seq 120); do listens $port && break; sleep 1; done
	listens $port || { echo "nothing listens on port $port" >&2; exit 1; }
done
echo "hosts are up: broker tcp://127.0.0.1:61616, mailbox stand-in http://127.0.0.1:8091"
